/*
 * The static open and Save work on file paths and need no Context; only openFromAssets uses the
 * one given to the constructor. Every parser failure reaches open as an IOException, while
 * openFromAssets and Save print the stack trace and answer null or false.
 */
package com.tq.we.lib;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Reads an XML file or asset into a DOM, and writes a DOM back to a file.
 */
public class WEXmlParser {
	Context mContext;

	public WEXmlParser(Context context) {
		mContext = context;
	}

	public static Document open(String xmlFile) throws IOException {
		// A missing file fails in FileInputStream with an IOException before parse is reached.
		return parse(new FileInputStream(xmlFile));
	}

	/**
	 * Returns null when the asset is missing or can't be parsed.
	 */
	public Document openFromAssets(String xmlFile) {
		try {
			return parse(mContext.getAssets().open(xmlFile));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static Document parse(InputStream in) throws IOException {
		try {
			// Any parser exception is wrapped as an IOException cause, and finally closes the
			// stream whether parsing succeeds or fails.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	public static boolean Save(Document document, String xmlFile) {
		try {
			// An identity transform that writes over the file at xmlFile.
			TransformerFactory.newInstance().newTransformer().transform(
					new DOMSource(document), new StreamResult(new File(xmlFile)));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
