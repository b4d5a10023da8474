/*
 * Wraps one XML document, loaded from a file path or from the app's assets, and reads or writes
 * element text and attributes looked up by tag name. Each lookup uses the first element with that
 * name anywhere in the document. When the document failed to load, reads return "" or null and
 * writes return false. save writes to the same name that was loaded, which for an assets load is
 * the asset name. copyFileFromAssets does not use the loaded document and needs only the context.
 */
package com.tq.we.lib;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WEConfig {
	Context mContext;
	String mXmlFile;
	WEXmlParser mXmlParser;
	Document mDocument;

	public WEConfig(Context context) {
		mContext = context;
	}

	public WEConfig(Context context, String xmlFile) {
		mContext = context;
		loadFromFile(xmlFile);
	}

	public WEConfig loadFromFile(String xmlFile) {
		mXmlFile = xmlFile;
		mXmlParser = new WEXmlParser(mContext);
		try {
			// A failed open is only printed, and leaves no document: every tag reads as missing.
			mDocument = WEXmlParser.open(mXmlFile);
		} catch (IOException e) {
			e.printStackTrace();
			mDocument = null;
		}
		return this;
	}

	public WEConfig loadFromAssets(String xmlFile) {
		mXmlFile = xmlFile;
		mXmlParser = new WEXmlParser(mContext);
		mDocument = mXmlParser.openFromAssets(mXmlFile);
		return this;
	}

	public boolean save() {
		return saveToFile(mXmlFile);
	}

	public boolean saveToFile(String xmlFile) {
		return mDocument != null && WEXmlParser.Save(mDocument, xmlFile);
	}

	public Node getNode(String nodeName) {
		if (mDocument == null)
			return null;
		NodeList nl = mDocument.getElementsByTagName(nodeName);
		return nl.getLength() > 0 ? nl.item(0) : null;
	}

	public String getNodeValue(String nodeName) {
		if (mDocument == null)
			return "";
		NodeList nl = mDocument.getElementsByTagName(nodeName);
		// "" covers a missing document, a missing tag and an empty element alike, so callers
		// cannot tell these apart.
		return nl.getLength() > 0 ? nl.item(0).getTextContent() : "";
	}

	public String getNodeAttributeValue(String nodeName, String attrName) {
		Node nd = getNode(nodeName);
		// The attribute must exist on the element: getNamedItem returns null for an absent name,
		// and getNodeValue would then throw.
		return nd != null ? nd.getAttributes().getNamedItem(attrName)
				.getNodeValue() : "";
	}

	public boolean setNodeValue(String nodeName, String nodeValue) {
		boolean result = false;
		Node nd = getNode(nodeName);
		if (nd != null) {
			// setTextContent replaces all children of the element with a single text node.
			nd.setTextContent(nodeValue);
			result = true;
		}
		return result;
	}

	public boolean setNodeAttributeValue(String nodeName, String attrName,
			String attrValue) {
		boolean result = false;
		Node nd = getNode(nodeName);
		if (nd != null) {
			nd.getAttributes().getNamedItem(attrName).setNodeValue(attrValue);
			result = true;
		}
		return result;
	}

	public boolean copyFileFromAssets(String src, String desc)
			throws IOException {
		File outFile = new File(desc);
		// Any existing destination is deleted first, so the copy never appends to an old file.
		if (outFile.exists()) {
			outFile.delete();
		}

		InputStream in = mContext.getAssets().open(src);
		// The parent directory must already exist, or this throws; initConfig calls createWorkPath
		// before copying for that reason.
		OutputStream out = new FileOutputStream(outFile);
		int len = 0;
		byte[] buf = new byte[10240];
		// Copies in chunks of up to 10240 bytes until read returns 0 or -1; the method either
		// returns true or throws.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();

		return true;
	}
}
