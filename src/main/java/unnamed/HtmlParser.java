/*
 * Builds a widget tree inside an HtmlDocument from a tag stream read by an XmlPullParser, which
 * reports each node as an integer event index; index 26 is character data. The constructor moves
 * to the first tag and calls parseNode. parseNode recurses: startElement on entry, then the node's
 * STYLE attribute, then its children, then endElement. The two switches share currentElement (the
 * group receiving children), elementStack (the saved parents), and currentBlock (the last widget
 * appended). The inLink and inTitle flags, set and cleared in pairs, decide where character data
 * goes.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextField;

/**
 * Builds a widget tree inside an HtmlDocument. elementStack holds the enclosing groups, and every push
 * in startElement must be matched by a pop in endElement.
 */
public final class HtmlParser {
	
	/**
	 * Leaves the tokenizer and document unset, so nothing is parsed until a reader is supplied
	 * elsewhere.
	 */
	public HtmlParser() {
	}

	/**
	 * Parses the whole input before returning, so the tree is complete once construction finishes.
	 */
	public HtmlParser(Reader reader, HtmlDocument page) throws IOException {
		tokenizer = new XmlPullParser(HtmlTables.htmlTags, HtmlTables.attributeNames, "PCDATA");
		tokenizer.setInput(reader);
		this.document = page;
		currentElement = document;
		// The document is pushed too, so it lies at the bottom of the stack, below every parent
		// that startElement saves.
		elementStack.push(currentElement);
		tokenizer.nextTag();
		parseNode(tokenizer);
	}
	/**
	 * Returns at once once parse has set parsingDisabled. Otherwise the order is fixed:
	 * startElement may replace currentElement with a new group, so the STYLE handling and the
	 * children below apply to that group, and endElement pops it afterwards.
	 */
	private void parseNode(XmlPullParser parser) throws IllegalStateException, IOException {
		if(parsingDisabled)
			return;
		int eventType = parser.getEventIndex();
		startElement(parser, eventType);
		// event 26 is character data, which has no attributes or children
		if(eventType!=26){
			CharSource styleAttr;
			// Only non-negative event indices look up a STYLE attribute. Character data never
			// reaches this point.
			if(eventType>=0 && (styleAttr = parser.findAttributeNode("STYLE")) != null){
				parseStyleAttr(styleAttr);
			}
			// nextTag reports whether a child exists. Siblings are then parsed, each recursively,
			// while next keeps returning true.
			if(parser.nextTag()){
				do{
					parseNode(parser);
				}while(parser.next());
			}
		}
		endElement(eventType);
	}

	/**
	 * Mirrors startElement: every case that pushed a group pops it here and appends it to its
	 * parent. Cases 4, 5, 6 and 10 follow the group with a line break tied to currentBlock. Case 9
	 * uses a break without a block. Case 11 passes the closed form itself. Case 0 only adds a
	 * break, and cases 3 and 16 clear the link and title flags.
	 */
	private void endElement(int eventType) {
		switch (eventType) {
		case 0:
			appendObject(new LineBreak(currentElement,currentBlock));
			return;
			
		case 3:
			inLink = false;
			return;
			
		case 4:
		case 5:
		case 6:
		case 10:{
			// The closed group is appended only after the pop, so addChild runs on the restored
			// parent rather than on the group itself.
			ItemGroup closedElement = currentElement;
			currentElement = (ItemGroup) elementStack.pop();
			appendObject(closedElement);
			appendObject(new LineBreak(currentElement,currentBlock));
		}
		return;
		
		case 9:{
			ItemGroup closedElement = currentElement;
			currentElement = (ItemGroup) elementStack.pop();
			appendObject(closedElement);
			appendObject(new LineBreak(currentElement));
		}
		return;
		
		case 11:{
			ItemGroup closedElement = currentElement;
			currentElement = (ItemGroup) elementStack.pop();
			appendObject(closedElement);
			appendObject(new LineBreak(closedElement));
		}
		return;
			
		case 7:
		case 8:
		case 12:
		case 13:
		case 14:
		case 15:
		case 21:
		case 22:
		case 23:
		{
			ItemGroup closedElement = currentElement;
			currentElement = (ItemGroup) elementStack.pop();
			appendObject(closedElement);
		}
		return;	
			
		case 16:
			inTitle = false;
			return;
			 
		case 25:
			appendObject(new SeparatorItem(currentElement));
			return;
		}
	}
	
	/**
	 * Leaf elements are appended directly. Container elements save currentElement on the stack and
	 * replace it. Cases 4, 5, 6, 10, 21 and 22 break out of the switch to open a plain ItemGroup
	 * at the end of the method; every other case returns.
	 */
	private void startElement(XmlPullParser tokenizer, int eventType) throws IllegalStateException, IOException {
		switch (eventType) {
		case 1: {
			String imgAlt = tokenizer.getAttributeValue("alt");
			String imgSrc = tokenizer.getAttributeValue("src");
			CharSource attrVal=tokenizer.findAttributeNode("width");
			// A missing width or height stays 0. A present one is cast to short, so values above
			// 32767 wrap.
			short imgWidth = 0;
			if(attrVal!=null)
				imgWidth = (short) attrVal.toInt();
			attrVal=tokenizer.findAttributeNode("height");
			short imgHeight = 0;
			if(attrVal!=null)
				imgHeight = (short) attrVal.toInt();
			appendObject(new ImageElement(currentElement, imgAlt, imgSrc,imgWidth, imgHeight ));	
			return;
		}
		case 2: {
			String inputName = tokenizer.getAttributeValue("name");
			String inputValue = tokenizer.getAttributeValue("value");
			CharSource inputTypeAttr = tokenizer.findAttributeNode("type");
			// An unmatched type adds no widget; a missing one is a text field, as in HTML.
			int inputType = inputTypeAttr != null ? inputTypeAttr.indexIn( HtmlTables.inputTypes ) : 0;
			switch( inputType ) {
			case 0:
				appendObject(new TextBoxItem(currentElement,inputName,inputValue,TextField.ANY ));
				break;
			
			case 1:
				appendObject(new TextBoxItem(currentElement,inputName,inputValue,TextField.NUMERIC ));
				break;
			
			case 2:
				appendObject(new ButtonItem(currentElement,inputName,inputValue));
				break;
			
			// The box starts checked only when the value attribute is exactly "true".
			case 3:
				boolean isChecked = false;
				if( "true".equals(inputValue) )
					isChecked = true;
				appendObject(new CheckBox(currentElement,inputName,isChecked));
				break;
			
			case 4:
				appendObject(new TextBoxItem(currentElement,inputName,inputValue,TextField.ANY,false));
				break;
			}
			return;
		}
		case 3:            
	    		inLink = true;
	    		linkHref = tokenizer.getAttributeValue("href");
		    	// The flag is reassigned on every link, so a "_blank" from an earlier link does
		    	// not carry over.
		    	if ("_blank".equals(tokenizer.getAttributeValue("rel"))) {
		        	linkNewWindow = true;
		    	} else {
		        	linkNewWindow = false;
		    	}
		    	return;

		case 4:
		case 5:
		case 6:
		case 10:
			// This line break goes into the parent, before the new group is opened below.
			appendObject(new LineBreak(currentElement,currentBlock));
			break;

		// The matching pop is in endElement. Every push here must meet one there, or later content
		// lands in the wrong group.
		case 7:
		case 8: {
			LayoutAdjuster list = new LayoutAdjuster(currentElement);
			elementStack.push(currentElement);
			currentElement = list;
			return;
		}
		case 9: {
			IndicatorItem listItem = new IndicatorItem(currentElement);
			elementStack.push(currentElement);
			currentElement = listItem;
			return;
		}
		case 11: {
			QueryForm form = new QueryForm(currentElement,tokenizer.getAttributeValue("action"),tokenizer.getAttributeValue("method"));
			elementStack.push(currentElement);
			currentElement = form;
			return;
		}
		case 12: {
			LayoutColumn table = new LayoutColumn(currentElement);
			elementStack.push(currentElement);
			currentElement = table;
			return;
		}
		case 13: {
			PaddedLayout row = new PaddedLayout(currentElement);
			elementStack.push(currentElement);
			currentElement = row;
			return;
		}
		case 14: {
			SizedItem headerCell = new SizedItem(currentElement);
			elementStack.push(currentElement);
			currentElement = headerCell;
			return;
		}
		case 15: {
			SizedItem cell = new SizedItem(currentElement);
			elementStack.push(currentElement);
			currentElement = cell;
			return;
		}
		case 16:
			inTitle = true;
			return;

		// The font and colour change in place on the current group, and nothing is pushed.
		// endElement has no case 20, so the change lasts for the rest of the enclosing group.
		case 20: {
			CharSource attr = tokenizer.findAttributeNode("face");
			int fontface=HtmlTables.lookupValue(attr, HtmlTables.fontFamilies, HtmlTables.fontFlags);
			attr = tokenizer.findAttributeNode("size");
			int fontheight=HtmlTables.lookupValue(attr, HtmlTables.fontSizeNames, HtmlTables.fontSizeValues);
			attr = tokenizer.findAttributeNode("STYLE");
			int fontstyle=HtmlTables.lookupValue(attr, HtmlTables.fontStyleNames, HtmlTables.fontStyleFlags);
			currentElement.font = Font.getFont(fontface, fontstyle, fontheight);
			attr = tokenizer.findAttributeNode("color");
			currentElement.foreground = HtmlTables.parseColor(attr);
			return;
		}

		// Both fall through to the generic group below, which then gets italic or bold added.
		case 21:
		case 22:
			break;

		case 23: {
			SelectBox selectBox = new SelectBox(currentElement,tokenizer.getAttributeValue("name"));
			elementStack.push(currentElement);
			currentElement = selectBox;
			return;
		}
		// Inside a SelectBox, addChild treats this String as a new option key, and the text that
		// follows becomes that option's label.
		case 24:
			appendObject(tokenizer.getAttributeValue("value"));
			return;

		case 26: {
			// Text inside a title replaces document.title, so the last one wins.
			// Text inside a link becomes a link item with the current href.
			String text=tokenizer.readText().trim().toString();
			if(text!=null){
				if (inTitle) 
					document.title = text;
				else if (inLink) 
					appendObject(new HighlightContainer(currentElement, text, linkHref, linkNewWindow));
				else
					appendObject(new WrappedText(currentElement, text));
			}
			return;
		}
		default:
			return;
		}

		// Shared by cases 4, 5, 6, 10, 21 and 22. Case 10 gets no font change. Cases 5 and 6 also
		// place a line break inside the new group, while case 4 does not.
		ItemGroup group = new ItemGroup(currentElement);
		elementStack.push(currentElement);
		currentElement = group;
		switch(eventType){
			case 4:
				currentElement.font = HtmlTables.largeBoldFont;
				break;
			case 5:
				currentElement.font = HtmlTables.smallBoldFont;
				appendObject(new LineBreak(currentElement,currentBlock));
				break;
			case 6:
				currentElement.font = HtmlTables.mediumBoldFont;
				appendObject(new LineBreak(currentElement,currentBlock));
				break;
			case 21:
				currentElement.addFontStyle(Font.STYLE_ITALIC);
				break;
			case 22:
				currentElement.addFontStyle(Font.STYLE_BOLD);
				break;
		}
	}
	/**
	 * Walks "property: value;" declarations by narrowing the attribute's range. indexOf and
	 * subSlice are relative to the current range start, and offset tracks that start in absolute
	 * terms. The walk stops at the first name not found in cssProperties. Colours are set
	 * immediately; font properties accumulate and are applied once at the end.
	 */
	private void parseStyleAttr(CharSource attr ) {
	       int start = attr.start;
	       int end = attr.end;
	       int offset = attr.start;

	       boolean style = false;
	       int fontStyle = 0;
	       int fontSize = 0;

	       for(int colon = attr.indexOf(':'); colon != -1; colon = attr.indexOf(':')) {

	         int property;
	         // Example: for "a:b;c:d" starting at 10, colon is 1 and the range moves to 12. Then
	         // semicolon is 1, so the next offset is 10+1+1+1+1 = 14, which is where "c" starts.
	         if((property = attr.subSlice(0, colon).trim().indexIn(HtmlTables.cssProperties)) == -1) {
	            break;
	         } 
	         attr.setRange(offset + colon + 1, end);
	         int semicolon = attr.indexOf(';');
	         CharSource value = attr.subSlice(0, semicolon).trim();
	         switch(property) {
	         case 0:
	           	style = true;
	            fontSize = HtmlTables.lookupValue(value, HtmlTables.fontSizeNames, HtmlTables.fontSizeValues);
	            break;

	         case 1:
	            	style = true;
	            	fontStyle |= Font.STYLE_BOLD;
	            	break;

	         case 2:
	            	style = true;
	            	fontStyle |= Font.STYLE_ITALIC;
	            	break;

	         case 3: {
	            int color;
	            // parseColor returns -1 when the value cannot be read, and the colour is then left
	            // unchanged.
	            if ((color = HtmlTables.parseColor(value)) != -1) {
	            	System.out.println("Found a color: "+color );
	            	currentElement.foreground = color;
	            }
	            	break;
	         }
	         case 4: {
	            int color;
	            if((color = HtmlTables.parseColor(value)) != -1) {
	            	 System.out.println("Found a background color: "+color );
                    if (currentElement instanceof HtmlDocument) {
                    	System.out.println("setting background color for the whole doc!");
                    } 
                    currentElement.background = color;
	            }
	            break;
	         }

	         }

	         attr.setRange(offset + colon + 1 + semicolon + 1, end);
	         offset = offset + colon + 1 + semicolon + 1;
	      }

	      // Restores the original range so the attribute is unchanged for any later reader.
	      attr.setRange(start, end);
	      // The whole font is replaced. Size and style default to 0, which are Font.SIZE_MEDIUM
	      // and Font.STYLE_PLAIN when not given.
	      if(style) {
	         Font font = Font.getFont(Font.FACE_SYSTEM, fontStyle, fontSize);
	         currentElement.font = font;
	      }

	}
	/**
	 * Sets parsingDisabled, after which parseNode returns without doing anything.
	 */
	public final void parse( Reader reader ) throws IOException {
		parsingDisabled = true;
		tokenizer = new XmlPullParser( HtmlTables.htmlTags, HtmlTables.attributeNames );
		tokenizer.setInput(reader);

	}
	/**
	 * Each widget appended becomes currentBlock, which later line breaks refer to. FocusableItem
	 * objects enter the FocusList only while that block is visible.
	 */
	private void appendObject( Object obj ) {
		currentElement.addChild(obj);
		if( obj instanceof Widget ) {
			currentBlock = (Widget)obj;
		}
		if ( (obj instanceof FocusableItem) && (currentBlock.visible) ) {
			FocusList.getInstance().add((FocusableItem)obj);
		}
	}
	/**
	 * Parents saved by startElement, restored in reverse order by endElement.
	 */
	private Stack elementStack = new Stack();
	/**
	 * The group being filled; the constructor starts it at the page.
	 */
	private ItemGroup currentElement = null;
	/**
	 * The last Widget appended. Line breaks created while parsing are tied to it.
	 */
	private Widget currentBlock = null;
	private HtmlDocument document = null;
	private XmlPullParser tokenizer;
	private boolean parsingDisabled;
	private boolean inLink;
	/**
	 * Holds "error" until the first link sets it. It is read only while inLink is true.
	 */
	private String linkHref = "error";
	private boolean inTitle = false;
	private boolean linkNewWindow = false;
}
