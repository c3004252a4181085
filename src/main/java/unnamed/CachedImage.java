/*
 * Describes one point-of-interest image and loads it on demand from the first source that works:
 * bytes kept in memory, a record store slot, a resource image, or a download from the server's
 * image path. Records are serialised field by field with readFrom and writeTo. compare orders
 * records by lastUsed, newest first, so sorting puts recently loaded images ahead.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class CachedImage
  implements Sortable
{
  public int id;
  public String imageName;
  private String category;
  public int cacheIndex;
  public long lastUsed;
  /**
   * Filled only on request or when a download could not be stored; once set, loadImage decodes
   * from it and tries no other source.
   */
  private byte[] cachedBytes;
  private AppState appState;
  private RecordStoreManager imageStore;
  
  public CachedImage()
  {
    appState = AppState.getInstance();
    imageStore = RecordStoreManager.getInstance();
    id = -1;
    imageName = null;
    category = null;
    cacheIndex = -1;
    lastUsed = -1L;
    cachedBytes = null;
  }
  
  public CachedImage(int id, String imageName, String category)
  {
    appState = AppState.getInstance();
    imageStore = RecordStoreManager.getInstance();
    this.id = id;
    this.imageName = imageName;
    this.category = category;
    cacheIndex = -1;
    lastUsed = -1L;
    cachedBytes = null;
  }
  
  /**
   * Descending order: a lastUsed of 2000 against 1000 gives -1, so the later one sorts first.
   */
  public final int compareByLastUsed(Object other)
  {
    if (lastUsed > ((CachedImage)other).lastUsed) {
      return -1;
    }
    if (lastUsed == ((CachedImage)other).lastUsed) {
      return 0;
    }
    return 1;
  }
  
  public final int compare(Object other)
  {
    return compareByLastUsed(other);
  }
  
  /**
   * Reads the fields in the order writeTo writes them; a change to one method needs the same
   * change in the other.
   */
  public final void readFrom(DataInputStream in)
    throws IOException
  {
    id = in.readInt();
    imageName = in.readUTF();
    category = in.readUTF();
    cacheIndex = in.readInt();
    lastUsed = in.readLong();
  }
  
  public final void writeTo(DataOutputStream out)
    throws IOException
  {
    out.writeInt(id);
    out.writeUTF(imageName);
    out.writeUTF(category);
    out.writeInt(cacheIndex);
    out.writeLong(lastUsed);
  }
  
  /**
   * Matches on id and imageName only; category, cacheIndex and lastUsed are ignored.
   */
  public final boolean equals(Object other)
  {
    if (id != ((CachedImage)other).id) {
      return false;
    }
    return imageName.equals(((CachedImage)other).imageName);
  }
  
  public final Image loadImage(boolean keepBytes)
  {
    // Stamped before any source is tried, so even a failed load counts as a use when sorting.
    lastUsed = System.currentTimeMillis();
    if (cachedBytes == null)
    {
      byte[] bytes;
      Image image;
      if (cacheIndex >= 0)
      {
        bytes = imageStore.loadPoiImage(cacheIndex);
        if (keepBytes) {
          cachedBytes = bytes;
        }
        return Image.createImage(bytes, 0, bytes.length);
      }
      // A resource image is returned without keeping its bytes or changing cacheIndex.
      if ((image = appState.strings.loadResourceImage(this)) != null) {
        return image;
      }
      StringBuffer path;
      (path = new StringBuffer()).append(ServerConnection.imagePath);
      path.append(imageName);
      path.append(".png");
      bytes = null;
      try
      {
        bytes = appState.host.fetchResource(path.toString());
      }
      catch (IOException e) {}
      if (bytes != null)
      {
        // The returned slot replaces cacheIndex. A negative result means storing failed, and the
        // bytes are then kept in memory so the next call needs no new download.
        cacheIndex = RecordStoreManager.getInstance().savePoiImage(bytes, cacheIndex);
        if ((keepBytes) || (cacheIndex < 0)) {
          cachedBytes = bytes;
        }
        return Image.createImage(bytes, 0, bytes.length);
      }
      // Network errors are swallowed above, so a failed fetch shows only as this null.
      return null;
    }
    return Image.createImage(cachedBytes, 0, cachedBytes.length);
  }
}
