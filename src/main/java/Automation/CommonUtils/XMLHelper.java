/*
 * Rewrites an XML file in place. Every datafield element whose id attribute equals nodeName gets
 * its content replaced with a value element holding nodeValue. For some ids, depending on the
 * transaction type, a binary element set to true is added as well. The method parses the file,
 * edits the DOM and writes it out, then serializes the root, turns the escaped value and binary
 * tags back into markup, reparses the result and writes the file again. Failures are logged
 * through testConfig rather than thrown, and a debug line is logged afterwards in every case.
 */
package Automation.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLHelper {

    /**
     * Each datafield element is expected to carry an id attribute, because the loop reads it from
     * every datafield without checking. When nothing matches, the file is still rewritten
     * unchanged.
     */
    public static void updateXmlData(Config testConfig, String xmlFilePath, String nodeName, String nodeValue, CommonEnums.Transaction transactionType) {

        try {
            DocumentBuilderFactory docFactory
                    = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder docBuilder
                    = docFactory
                    .newDocumentBuilder();
            // The String overload of parse treats its argument as a URI, so a relative file path
            // is resolved like a relative URI.
            Document doc = docBuilder.parse(xmlFilePath);

            // Only this first top-level node is serialized for the reparse below. It is the root
            // element when the file has no leading comment or processing instruction.
            Node root
                    = doc.getFirstChild();

            // Get the datafield elements by tag name
            NodeList datafields = doc.getElementsByTagName("datafield");

            // The loop does not stop at the first match, so duplicate ids each receive the same
            // content.
            for (int i = 0; i < datafields.getLength(); i++) {
                Node node = datafields.item(i);
                // match the datafield by its id attribute
                if (node.getAttributes().getNamedItem("id").getNodeValue().equals(nodeName)) {
                    // set value for datafields
                    switch (transactionType) {
                        // SALE marks ids 48 and 52 as binary, while the other transaction types
                        // mark 48 and 63. For example, id 52 with value 1234 gets the binary tag
                        // under SALE but only the value tag under VOID.
                        case SALE: {
                            if (nodeName.equals("48") || nodeName.equals("52")) {
                                // Text content is escaped when written, so this markup is stored
                                // as &lt;value&gt; until the unescape and reparse below turn it
                                // into real child elements.
                                node.setTextContent("<value>" + nodeValue + "</value> <binary>true</binary>");
                                // This break leaves the switch, so no later case is reached.
                                break;
                            } else {
                                node.setTextContent("<value>" + nodeValue + "</value>");
                                break;
                            }
                        }
                        case VOID: {
                            if (nodeName.equals("48") || nodeName.equals("63")) {
                                node.setTextContent("<value>" + nodeValue + "</value> <binary>true</binary>");
                                break;
                            } else {
                                node.setTextContent("<value>" + nodeValue + "</value>");
                                break;
                            }
                        }
                        case SETTLEMENT: {
                            if (nodeName.equals("48") || nodeName.equals("63")) {
                                node.setTextContent("<value>" + nodeValue + "</value> <binary>true</binary>");
                                break;
                            } else {
                                node.setTextContent("<value>" + nodeValue + "</value>");
                                break;
                            }
                        }
                        case REVERSAL_SALE: {
                            if (nodeName.equals("48") || nodeName.equals("63")) {
                                node.setTextContent("<value>" + nodeValue + "</value> <binary>true</binary>");
                                break;
                            } else {
                                node.setTextContent("<value>" + nodeValue + "</value>");
                                break;
                            }
                        }
                        case REVERSAL_VOID: {
                            if (nodeName.equals("48") || nodeName.equals("63")) {
                                node.setTextContent("<value>" + nodeValue + "</value> <binary>true</binary>");
                                break;
                            } else {
                                node.setTextContent("<value>" + nodeValue + "</value>");
                                break;
                            }
                        }
                        // Any other transaction type leaves the matched node untouched.
                        default:
                            break;
                    }
                }
            }

            // Write the updated document to file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(xmlFilePath));
            // This first write stores the escaped text form and is overwritten by the final write
            // below.
            transformer.transform(source, result);

            StringWriter writer = new StringWriter();
            // The root is serialized to a string so that its escaped tags can be restored with a
            // regex.
            transformer.transform(new DOMSource(root), new StreamResult(writer));

            // Only the escaped value and binary tags become markup again; a '<' or '&' in nodeValue
            // or in other text stays escaped, so the reparse keeps it as text.
            String updatedString = writer.getBuffer().toString().replaceAll("&lt;(/?(?:value|binary))&gt;", "<$1>");
            // Reparsing turns restored markup into real elements. For example, text
            // "&lt;value&gt;99&lt;/value&gt;" becomes a value child whose text is 99.
            Document updatedDoc = docBuilder.parse(new ByteArrayInputStream(updatedString.getBytes(StandardCharsets.UTF_8)));

            // Reuses the plain transformer, so the output has no indentation settings beyond the
            // defaults.
            transformer.transform(new DOMSource(updatedDoc), new StreamResult(new File(xmlFilePath)));
        } catch (IOException e) {
            // Exceptions are logged here rather than thrown, so the caller cannot tell whether the
            // file was updated.
            testConfig.logException("I/O Exception", e);
        } catch (TransformerConfigurationException e) {
            testConfig.logException("TransformerConfiguration Exception", e);
        } catch (ParserConfigurationException e) {
            testConfig.logException("ParserConfiguration Exception", e);
        } catch (SAXException e) {
            testConfig.logException("SAX Exception", e);
        } catch (TransformerException e) {
            testConfig.logException("Transformer Exception", e);
        } catch (Exception e) {
            testConfig.logException("Some exception while fetching the data", e);
        }

        // Takes the segment after the last '/'. For example, "data/sale.xml" gives "sale.xml", and
        // a path without '/' is used whole.
        String fileName = xmlFilePath.split("/")[xmlFilePath.split("/").length - 1];
        // This line runs even when an exception was logged or no datafield matched.
        testConfig.logCommentForDebugging("Value of node" + nodeName + " updated to " + nodeValue + " in " + fileName);
    }
}
