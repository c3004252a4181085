/*
 * Supplies localized texts and images. loadTexts must run before any text lookup; it reads 456
 * strings from a record store and builds a sorted category list from 15 of them. Map and icon
 * image tables are read from record stores on first request, decoded into hashtables keyed by
 * image id and reused, with a fixed fallback id for unknown keys. Class-path resources are opened
 * through an anchor class found by name at class load.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ResourceLoader
{
   /**
    * Filled and sorted by loadTexts. Each entry pairs an English key with its localized text.
    */
   public NamedKey[] categories;

   private Hashtable mapImages;
   private Hashtable iconImages;
   private String[] texts;
   /**
    * Starts empty, so indices from 456 up return "undefined".
    */
   private String[] extraTexts=new String[0];

   private static final Class anchorClass;

   static
   {
      Class resourceClass;
      try
      {
         resourceClass=Class.forName("wmmg.MobileMapGuide");
      }
      catch(ClassNotFoundException e)
      {
         // If the named class is missing, the exception's class serves as the anchor instead.
         resourceClass=e.getClass();
      }
      anchorClass=resourceClass;
   }


   public static final Image loadImage(String imagePath)
   {
      Image image=null;
      try
      {
         // Collects garbage before decoding. A missing or unreadable image yields null.
         System.gc();
         image=Image.createImage(imagePath);
      }
      catch(IOException e)
      {
      }
      return image;
   }

   public final Image getMapImage(int imageType)
   {
      if(mapImages==null) mapImages=loadImageTable("imagesmap");
      Integer key=new Integer(imageType);
      // An id must be below the table's size and present, otherwise image 2 is returned. For
      // example, id 7 in a five-entry table falls back.
      if(imageType<mapImages.size()&&mapImages.get(key)!=null)
         return (Image)mapImages.get(key);
      return (Image)mapImages.get(new Integer(2));
   }

   public final Image getIconImage(int iconType)
   {
      if(iconImages==null) iconImages=loadImageTable("imagesicon");
      Integer key=new Integer(iconType);
      // Same rule as for map images, with fallback 3. instanceof also rejects a missing entry.
      if(iconType<iconImages.size()&&iconImages.get(key) instanceof Image)
         return (Image)iconImages.get(key);
      return (Image)iconImages.get(new Integer(3));
   }

   private Hashtable loadImageTable(String storeName)
   {
      return parseImageTable(RecordStoreManager.readStoreRecord(storeName,1));
   }

   /**
    * Layout is a 4-byte header, then records made of an int id, an int length and that many image
    * bytes. position tracks the offset into data, since the stream does not report it. Example: a
    * first image of length 100 starts at 12, and the next record starts at 112. Any IOException
    * discards the whole table and returns null.
    */
   private Hashtable parseImageTable(byte[] data)
   {
      Hashtable table=new Hashtable();
      int imageId=0;
      int imageLength=0;
      int imageOffset=0;
      DataInputStream stream=new DataInputStream(new ByteArrayInputStream(data));
      try
      {
         int position=stream.skipBytes(4);
         // More than 3 bytes must remain before another record header is read.
         while(stream.available()>3)
         {
            imageId=stream.readInt();
            imageLength=stream.readInt();
            position+=8;
            stream.skipBytes(imageLength);
            imageOffset=position;
            table.put(new Integer(imageId),Image.createImage(data,imageOffset,imageLength));
            position+=imageLength;
         }
         return table;
      }
      catch(IOException e)
      {
         return null;
      }
   }

   public final String getText(short textIndex)
   {
      // texts is null until loadTexts runs.
      if(textIndex<texts.length) return texts[textIndex];
      int extraIndex;
      if((extraIndex=textIndex-456)>extraTexts.length-1) return "undefined";
      return extraTexts[extraIndex];
   }

   /** The name most screens call getText by. */
   public final String get(short textIndex)
   {
      return getText(textIndex);
   }

   /** The name the SMS and route classes call getText by. */
   public final String getString(short textIndex)
   {
      return getText(textIndex);
   }

   public final void loadTexts() throws IOException
   {
      DataInputStream stream=RecordStoreManager.openStoreStream("textstrings",1);
      // Exactly 456 strings are read, and a short store fails the whole load.
      texts=new String[456];
      int index=0;
      while(index<texts.length)
         try
         {
            texts[index]=stream.readUTF();
            ++index;
         }
         catch(IOException e)
         {
            throw new IOException("Error when loading texts");
         }
      // Built after texts because each label comes from texts 225 to 239.
      categories=new NamedKey[15];
      categories[0]=new NamedKey("Airport",getText((short)225));
      categories[1]=new NamedKey("City Centre",getText((short)226));
      categories[2]=new NamedKey("Ferry terminal",getText((short)227));
      categories[3]=new NamedKey("Hotel",getText((short)228));
      categories[4]=new NamedKey("Museum",getText((short)229));
      categories[5]=new NamedKey("Nightlife",getText((short)230));
      categories[6]=new NamedKey("Open parking area",getText((short)231));
      categories[7]=new NamedKey("Parking garage",getText((short)232));
      categories[8]=new NamedKey("Petrol station",getText((short)233));
      categories[9]=new NamedKey("Post office",getText((short)234));
      categories[10]=new NamedKey("Train Station",getText((short)235));
      categories[11]=new NamedKey("Rent a car",getText((short)236));
      categories[12]=new NamedKey("Restaurant",getText((short)237));
      categories[13]=new NamedKey("Shopping",getText((short)238));
      categories[14]=new NamedKey("Tourist information",getText((short)239));
      ArraySorter.sortCategories(categories);
   }

   public final byte[] getMapBytes(int imageId)
   {
      // Record 1 of the store holds the table read by getMapImage, so image id 0 maps to record 2.
      return RecordStoreManager.readStoreRecord("imagesmap",imageId+2);
   }

   public final Image loadResourceImage(CachedImage resource)
   {
      DataInputStream stream=null;
      try
      {
         // The leading slash makes the name absolute. The buffer is sized from available(), and
         // the stream is closed in every case with close errors ignored.
         stream=new DataInputStream(openResource("/"+resource.imageName));
         byte[] bytes=new byte[stream.available()];
         stream.readFully(bytes);
         return Image.createImage(bytes,0,bytes.length);
      }
      catch(IOException e)
      {
         return null;
      }
      finally
      {
         if(stream!=null)
            try
            {
               stream.close();
            }
            catch(IOException e)
            {
            }
      }
   }

   public static final InputStream getResource(String resourceName)
   {
      // Returns null for a missing resource, while openResource throws IOException.
      return anchorClass.getResourceAsStream(resourceName);
   }

   public static final InputStream openResource(String resourceName)
           throws IOException
   {
      InputStream stream=anchorClass.getResourceAsStream(resourceName);
      if(stream==null)
      {
         throw new IOException();
      }
      else
      {
         return stream;
      }
   }


   }
