/*
 * Parses an XML string into a flat map from each direct child element name of the root to that
 * element's first child value, then serves lookups with a caller-supplied default. createFromXml
 * is the entry point: it returns null for empty input or a parse failure, so a caller gets either
 * a filled config or none.
 */
package com.brilavan.core.kinetic.config;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MMConfig {

    /**
     * One entry per element name; when names repeat, the later element's value overwrites the
     * earlier one.
     */
    public final HashMap<String, String> values;

    public MMConfig() {
        values = new HashMap<>();
    }

    public static MMConfig createFromXml(String xmlValue) {
        // Null or empty input returns null without trying to parse.
        if (TextUtils.isEmpty(xmlValue)) {
            return null;
        }
        MMConfig mmConfig = new MMConfig();
        if (mmConfig.parseXml(xmlValue)) {
            return mmConfig;
        }
        return null;
    }

    public final boolean parseXml(String source) {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            Document document = db.parse(new ByteArrayInputStream(source.getBytes()));
            Element rootElement = document.getDocumentElement();
            if (rootElement != null) {
                NodeList nodes = rootElement.getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;
                        // Empty elements are skipped, so their names are absent and getValue
                        // returns the caller's default for them.
                        if (element.getFirstChild() == null) {
                            continue;
                        }
                        // Only the first child node is read. For "<a>x<!--c-->y</a>" the stored
                        // value is "x", and if the first child is an element its node value is
                        // null, so null is stored.
                        values.put(element.getNodeName(), element.getFirstChild().getNodeValue());
                    }
                }
            }
            // Also returns true when the root has no element children, leaving the map as it was.
            return true;
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getValue(String key, String defaultValue) {
        // Uses containsKey, so a key stored with a null value returns null rather than the
        // default.
        if (values.containsKey(key)) {
            return values.get(key);
        } else {
            return defaultValue;
        }
    }
}
