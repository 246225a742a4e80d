/*
 * Loads codepool XML, from a file or from a string, into a TouchCodePool. Both loaders build a
 * DocumentBuilderFactory with external entities and external DTD loading switched off. They parse
 * and normalize the document, collect every tc_object element at any depth in document order, and
 * pass that list to parseObjects, which turns each object into a Gesture and adds it to the pool.
 * A configuration, I/O or XML error prints a stack trace and returns false before the pool is
 * touched. Malformed field values are not caught in parseObjects and propagate after any earlier
 * objects were already added.
 */
package com.mivelix.decoder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CodepoolParser
{
	/**
	 * Reads each object's child elements by name; unknown names are skipped and a repeated name
	 * overwrites the earlier value. Absent fields keep their defaults: points at (0,0), name
	 * "<unknown>", id and number -1, include and load flags true.
	 */
	private void parseObjects(NodeList list, TouchCodePool codepool, boolean includeHidden)
	{
		int size = list.getLength();
		for (int i = 0; i < size; i++)
		{
			Node node = list.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;

			NodeList nodeFields = node.getChildNodes();

			// Allocated fresh for every object so that a field missing from one object stays at
			// zero instead of carrying over the previous object's values.
			Point2[] anchorPoints = new Point2[2];
			Touch[] setPoints = new Touch[5];
			Point2[] teachPoints = new Point2[5];

			for (int k = 0; k < 2; k++)
				anchorPoints[k] = new Point2(0, 0);
			for (int k = 0; k < 5; k++)
				setPoints[k] = new Touch(0, 0, null, -1L, 0, 0, 0);
			for (int k = 0; k < 5; k++)
				teachPoints[k] = new Point2(0, 0);

			String name = "<unknown>";
			int userid = -1;
			boolean includeFlag = true;
			boolean loadFlag = true;
			int number = -1;

			for (int j = 0; j < nodeFields.getLength(); ++j)
			{
				Node f = nodeFields.item(j);

				if (f.getNodeType() != Node.ELEMENT_NODE)
					continue;

				String fieldName = f.getNodeName();

				// Integer.parseInt does not trim, so whitespace around the number throws
				// NumberFormatException, which nothing in this class catches.
				if (fieldName.equals("number"))
					number = Integer.parseInt(f.getTextContent());
				else if (fieldName.equals("h1"))
				{
					// Coordinates are written "x,y": "12.5,30" gives x 12.5 and y 30. h1 and h2
					// fill anchor points 0 and 1, p1 to p5 fill set points 0 to 4, and t1 to t5
					// fill teach points 0 to 4. Text without a comma throws
					// ArrayIndexOutOfBoundsException, and parts after the second are ignored.
					String coordinates[] = f.getTextContent().split(",");
					anchorPoints[0].x = Float.parseFloat(coordinates[0]);
					anchorPoints[0].y = Float.parseFloat(coordinates[1]);
				}
				else if (fieldName.equals("h2"))
				{
					String coordinates[] = f.getTextContent().split(",");
					anchorPoints[1].x = Float.parseFloat(coordinates[0]);
					anchorPoints[1].y = Float.parseFloat(coordinates[1]);
				}
				else if (fieldName.equals("p1"))
				{
					String coordinates[] = f.getTextContent().split(",");
					setPoints[0].x = Float.parseFloat(coordinates[0]);
					setPoints[0].y = Float.parseFloat(coordinates[1]);
				}
				else if (fieldName.equals("p2"))
				{
					String coordinates[] = f.getTextContent().split(",");
					setPoints[1].x = Float.parseFloat(coordinates[0]);
					setPoints[1].y = Float.parseFloat(coordinates[1]);
				}
				else if (fieldName.equals("p3"))
				{
					String coordinates[] = f.getTextContent().split(",");
					setPoints[2].x = Float.parseFloat(coordinates[0]);
					setPoints[2].y = Float.parseFloat(coordinates[1]);
				}
				else if (fieldName.equals("p4"))
				{
					String coordinates[] = f.getTextContent().split(",");
					setPoints[3].x = Float.parseFloat(coordinates[0]);
					setPoints[3].y = Float.parseFloat(coordinates[1]);
				}
				else if (fieldName.equals("p5"))
				{
					String coordinates[] = f.getTextContent().split(",");
					setPoints[4].x = Float.parseFloat(coordinates[0]);
					setPoints[4].y = Float.parseFloat(coordinates[1]);
				}
				else if (fieldName.equals("t1"))
				{
					String coordinates[] = f.getTextContent().split(",");
					teachPoints[0].x = Float.parseFloat(coordinates[0]);
					teachPoints[0].y = Float.parseFloat(coordinates[1]);
				}
				else if (fieldName.equals("t2"))
				{
					String coordinates[] = f.getTextContent().split(",");
					teachPoints[1].x = Float.parseFloat(coordinates[0]);
					teachPoints[1].y = Float.parseFloat(coordinates[1]);
				}
				else if (fieldName.equals("t3"))
				{
					String coordinates[] = f.getTextContent().split(",");
					teachPoints[2].x = Float.parseFloat(coordinates[0]);
					teachPoints[2].y = Float.parseFloat(coordinates[1]);
				}
				else if (fieldName.equals("t4"))
				{
					String coordinates[] = f.getTextContent().split(",");
					teachPoints[3].x = Float.parseFloat(coordinates[0]);
					teachPoints[3].y = Float.parseFloat(coordinates[1]);
				}
				else if (fieldName.equals("t5"))
				{
					String coordinates[] = f.getTextContent().split(",");
					teachPoints[4].x = Float.parseFloat(coordinates[0]);
					teachPoints[4].y = Float.parseFloat(coordinates[1]);
				}
				else if (fieldName.equals("name"))
					name = f.getTextContent();
				else if (fieldName.equals("id"))
					userid = Integer.parseInt(f.getTextContent());
				else if (fieldName.equals("ignore") && f.getTextContent().equalsIgnoreCase("yes"))
				{
					// Only the text "yes", in any case, clears the flag; any other value leaves it
					// set.
					includeFlag = false;
				}
				else if (fieldName.equals("load") && f.getTextContent().equalsIgnoreCase("no"))
				{
					// Only the text "no", in any case, clears the flag.
					loadFlag = false;
				}
			}
			// When includeHidden is false, objects marked load=no are dropped. When it is true, every
			// object is added and carries its loadFlag.
			if (includeHidden || loadFlag)
			{
				// Gestures enter the pool in document order.
				Gesture code = new Gesture(number, anchorPoints, setPoints, teachPoints, name, userid, includeFlag, loadFlag);
				codepool.add(code);
			}
		}
	}

	/**
	 * Each feature is set on its own so that a parser rejecting one still receives the others; the
	 * factory is returned even if none could be set.
	 */
	private static DocumentBuilderFactory createFactory()
	{
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		// Keep external entities and DTDs out of the parsed codepool
		String[] features = { "http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features)
		{
			try
			{
				docFactory.setFeature(feature, false);
			}
			catch (ParserConfigurationException e)
			{
				// Feature not supported by this parser
			}
		}
		return docFactory;
	}

	/**
	 * Returns true once parsing succeeded, including when the document holds no tc_object elements
	 * and nothing is added.
	 */
	public boolean loadFile(File file, TouchCodePool codepool, boolean includeHidden)
	{
		NodeList nList;
		try
		{
			DocumentBuilderFactory docFactory = createFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(file);
			// Merges adjacent text nodes and drops empty ones below the root before field text is
			// read.
			doc.getDocumentElement().normalize();
			nList = doc.getElementsByTagName("tc_object");
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			return false;
		}

		// Runs outside the try, so exceptions from field parsing reach the caller instead of
		// becoming false.
		parseObjects(nList, codepool, includeHidden);
		return true;
	}

	public boolean loadString(String data, TouchCodePool codepool, boolean includeHidden)
	{
		NodeList nList;
		try
		{
			DocumentBuilderFactory docFactory = createFactory();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			// The string is encoded to UTF-8 bytes; the UnsupportedEncodingException that getBytes
			// declares is an IOException and would end in the handler below.
			Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(data.getBytes("utf-8"))));
			doc.getDocumentElement().normalize();
			nList = doc.getElementsByTagName("tc_object");
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (SAXException e)
		{
			e.printStackTrace();
			return false;
		}
		parseObjects(nList, codepool, includeHidden);
		return true;
	}
}
