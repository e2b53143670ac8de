/*
 * Parses an XML stream into a DOM document and offers lookups by tag name and by attribute. Call
 * init, or use the two-argument constructor, before the getters. After a failed parse the document
 * is null and getNodeList returns null.
 */
package com.aldator.serverconnect;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Parser that takes a XML file and transforms into XML elements*/
public class CVXMLParser {
	
	
	/** Parsed XML document */
	private Document mDocument=null;
	
	public CVXMLParser(){}
	
	/** constructor CVXMLParser; the second document is ignored */
	public CVXMLParser(Document InContentDocument, Document InTranslationDocument)
	
	{
		mDocument=InContentDocument;
	}

	
	/**Initialize the XML Parser */
		public void init(InputStream inputStream) 
		{
			  try 
			  {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// Do not resolve external entities
					try
					{
						// If the parser does not support these features,
						// ParserConfigurationException is ignored and parsing goes ahead with its
						// defaults.
						dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					}
					catch (ParserConfigurationException ignored)
					{
					}
					DocumentBuilder db = dbf.newDocumentBuilder();
					mDocument = db.parse(inputStream);

			  } 
			  catch (Exception e) 
			  {
			      // No document after a failed parse, so getDocument tells the failure.
			      mDocument = null;
			      // Any parse or I/O failure is only printed; callers find out through the null
			      // document.
			      System.out.println(getClass().toString()+": "+e.toString());
			  }
		 }
				
	/** Method getDocument to retrieve access of the Document*/
		public Document getDocument()
		{
			return mDocument;
		}
	
	/** method getNodeList to get all elements with the given tag name as a NodeList*/
		public NodeList getNodeList(String InNodeName)
		{
			NodeList MyNodeList=null;
			if (mDocument!=null) MyNodeList = mDocument.getElementsByTagName(InNodeName);
			return MyNodeList;
		}
			
	/** method getAttributeVal to get an attribute value from the given Node */
		public String getAttributeVal(Node InParNode, String InAttType)
		{
			// Returns "" both when the node is null and when the attribute is absent, so callers
			// cannot tell a missing attribute from an empty one.
			String OutAttVal="";
			if (InParNode!=null)
			{
				NamedNodeMap MyAttMap =InParNode.getAttributes();
				Node MyNode=MyAttMap.getNamedItem(InAttType);
				if (MyNode!=null) OutAttVal=MyNode.getNodeValue();
			}
				return OutAttVal;
							
		}
		
}
