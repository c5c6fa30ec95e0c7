/*
 * Holds a handful of public settings, each starting at a built-in default, and overwrites them
 * from XML files in the system permissions directory. The first getInstance call builds the single
 * instance, and its constructor loads two files in a fixed order, so a setting present in both
 * takes the value from the second. Each file is parsed into a DOM document, and the direct
 * children of its root element are matched by tag name to the fields. Unknown tags are ignored,
 * and a file that is missing, oversized or unparsable leaves every field as it was.
 */
package com.lenovo.music.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads configuration values from the system permission XML files.
 */
public class PermissionXml
{

    private static PermissionXml instance = null;

    /**
     * These public defaults stay in effect when no file sets the value, and callers read or assign
     * the fields directly.
     */
    public String exampleString = "";

    public float exampleFloat = 1;

    public int exampleInt = -1;

    public boolean exampleBool = false;

    public boolean iosMusicController = false;

    public static PermissionXml getInstance()
    {
        if (LogUtil.debugEnabled)
        {
            LogUtil.logDebug("PermissionXml", "getInstance");
        }
        if (instance == null)
        {
            instance = new PermissionXml();
        }
        return instance;
    }

    private PermissionXml()
    {
        if (LogUtil.debugEnabled)
        {
            LogUtil.logDebug("PermissionXml", "PermissionXml");
        }
        loadPermissionFile("com.lenovo.keyguard.xml");
        // Loaded second, so its values override those from the first file.
        loadPermissionFile("com.lenovo.keyguard.device.xml");
    }

    /**Loads the values from the given file in /system/etc/permissions.
     *@param fileName name of the file */
    private void loadPermissionFile(String fileName)
    {
        if (LogUtil.debugEnabled)
        {
            LogUtil.logDebugWithExtra(
                    "PermissionXml",
                    "loadData",
                    "String " + fileName);
        }
        File file = new File(Environment.getRootDirectory()
                + "/etc/permissions", fileName);
        // Each log call sits behind its flag, so the concatenated message strings are built only
        // when that level is on.
        if (LogUtil.infoEnabled)
        {
            LogUtil.logDebugPair(
                    "PermissionXml", "loadData",
                    "file " + file,
                    "exists " + file.exists(),
                    "length " + file.length());
        }
        // Files over 1048576 bytes (1 MiB) are skipped before any parsing. A missing file reports
        // length 0, but the exists check already excludes it.
        if (!file.exists() || file.length() > 1048576)
        {
            return;
        }
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                .newInstance();
        DocumentBuilder documentBuilder = null;

        try
        {
            // If no builder can be created, the exception is printed and documentBuilder stays
            // null, so the null check below skips the whole file.
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }

        if (LogUtil.infoEnabled)
        {
            LogUtil.logDebugWithExtra(
                    "PermissionXml", "loadData",
                    "documentBuilder " + documentBuilder);
        }

        if (documentBuilder != null)
        {
            InputStream inputStream = null;
            try
            {
                inputStream = new FileInputStream(file);
                if (LogUtil.infoEnabled)
                {
                    LogUtil.logDebugWithExtra(
                            "PermissionXml", "loadData",
                            "inputStream " + inputStream);
                }
                Document document = null;
                if (inputStream != null)
                {
                    try
                    {
                        // A parse error leaves document null; the null checks that follow then
                        // pass nothing on, and no field changes.
                        document = documentBuilder.parse(inputStream);
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    } catch (SAXException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (LogUtil.infoEnabled)
                {
                    LogUtil.logDebugWithExtra(
                            "PermissionXml", "loadData",
                            "document " + document);
                }
                Element element = null;
                if (document != null)
                {
                    element = document.getDocumentElement();
                }
                if (LogUtil.infoEnabled)
                {
                    LogUtil.logDebugWithExtra(
                            "PermissionXml", "loadData",
                            "element " + element);
                }

                NamedNodeMap namedNodeMap = null;
                NodeList nodeList = null;
                if (element != null)
                {
                    namedNodeMap = element.getAttributes();
                    // getChildNodes returns only direct children, so settings nested deeper than
                    // one level under the root are not read.
                    nodeList = element.getChildNodes();
                }

                if (LogUtil.infoEnabled)
                {
                    LogUtil.logDebugWithExtra(
                            "PermissionXml", "loadData",
                            "namedNodeMap " + namedNodeMap);
                }
                if (LogUtil.infoEnabled)
                {
                    LogUtil.logDebugWithExtra(
                            "PermissionXml", "loadData",
                            "nodeList " + nodeList);
                }

                if (nodeList != null)
                {
                    for (int i = 0; i < nodeList.getLength(); i++)
                    {
                        Node node = nodeList.item(i);
                        // getTextContent joins all text beneath the node. Whitespace text nodes
                        // between elements are named #text and match no branch.
                        String value = node.getTextContent();
                        // Tag names are compared exactly, so case matters; for example,
                        // <exampleint> is ignored.
                        if ("ExampleInt".equals(node.getNodeName()))
                        {
                            if (value != null)
                            {
                                try
                                {
                                    // parseInt does not trim, so a value such as " 5 " throws; the
                                    // exception is printed and exampleInt keeps its previous
                                    // value.
                                    this.exampleInt = Integer.parseInt(value);
                                } catch (NumberFormatException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        } else if ("ExampleBool".equals(node.getNodeName()))
                        {
                            if (value != null)
                            {
                                // parseBoolean yields true only for "true" in any letter case. Any
                                // other text, such as "1" or "yes", sets false rather than keeping
                                // the prior value.
                                this.exampleBool = Boolean.parseBoolean(value);
                            }
                        } else if ("ExampleString".equals(node.getNodeName()))
                        {
                            // The text is taken verbatim, including any surrounding whitespace.
                            this.exampleString = value;
                        } else if ("ExampleFloat".equals(node.getNodeName()))
                        {
                            if (value != null)
                            {
                                try
                                {
                                    // Float.parseFloat trims whitespace, so " 1.5 " parses to 1.5;
                                    // malformed text keeps the previous value.
                                    this.exampleFloat = Float.parseFloat(value);
                                } catch (NumberFormatException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        } else if ("IosMusicController".equals(node
                                .getNodeName()))
                        {
                            if (value != null)
                            {
                                this.iosMusicController = Boolean
                                        .parseBoolean(value);
                            }
                        }
                    }
                }

            } catch (IOException e)
            {
                e.printStackTrace();
            } finally
            {
                // The stream is closed whether parsing succeeded or not, and a failure to close is
                // only printed.
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
