/*
 * Tests XMLHelper.updateXmlData by writing a small message template into a JUnit temporary
 * directory, running the update, and re-parsing the file with the JDK DOM parser. Standard output,
 * where Config logs, is captured per test so log text can be asserted, then restored. Cases cover
 * the value and binary children, transaction-dependent binary fields, and a malformed file.
 */
package Automation.CommonUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import Automation.CommonUtils.CommonEnums.Transaction;

public class XMLHelperTest {

    @TempDir
    Path dir;

    /**
     * Kept so restoreLog can reinstate the real stream after each test.
     */
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @BeforeEach
    void captureLog() {
        System.setOut(new PrintStream(log, true));
    }

    @AfterEach
    void restoreLog() {
        System.setOut(stdout);
    }

    private Path template() throws Exception {
        // Field 43 holds an escaped ampersand so a test can confirm untouched fields survive the
        // rewrite with text A&B STORE.
        return Files.writeString(dir.resolve("template.xml"), "<message><datafield id=\"4\">0</datafield>"
                + "<datafield id=\"43\">A&amp;B STORE</datafield><datafield id=\"48\">0</datafield>"
                + "<datafield id=\"52\">0</datafield><datafield id=\"63\">0</datafield></message>");
    }

    /**
     * Returns the first datafield whose id attribute matches; a missing id throws AssertionError
     * so the test fails rather than getting null.
     */
    private Element field(Path file, String id) throws Exception {
        NodeList fields = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile())
                .getElementsByTagName("datafield");
        for (int i = 0; i < fields.getLength(); i++) {
            Element field = (Element) fields.item(i);
            if (field.getAttribute("id").equals(id)) {
                return field;
            }
        }
        throw new AssertionError("no datafield " + id);
    }

    /**
     * Rewrites the template before each call, so earlier updates never leak in, then reports
     * whether field id gained a binary child.
     */
    private boolean isBinary(String id, Transaction type) throws Exception {
        Path file = template();
        XMLHelper.updateXmlData(new Config(), file.toString(), id, "1", type);
        return field(file, id).getElementsByTagName("binary").getLength() > 0;
    }

    @Test
    void saleSetsValueElementAndMarksBinaryField() throws Exception {
        Path file = template();
        XMLHelper.updateXmlData(new Config(), file.toString(), "4", "1000", Transaction.SALE);
        // Markup characters here must come back as a<b&c below, so they are escaped on write.
        XMLHelper.updateXmlData(new Config(), file.toString(), "48", "a<b&c", Transaction.SALE);

        Element amount = field(file, "4");
        assertEquals("1000", amount.getElementsByTagName("value").item(0).getTextContent());
        assertEquals(0, amount.getElementsByTagName("binary").getLength());
        Element binary = field(file, "48");
        assertEquals("a<b&c", binary.getElementsByTagName("value").item(0).getTextContent());
        assertEquals("true", binary.getElementsByTagName("binary").item(0).getTextContent());
        assertEquals("A&B STORE", field(file, "43").getTextContent());
        assertTrue(log.toString().contains("Value of node48 updated to a<b&c in template.xml"));
        assertFalse(log.toString().contains("Exception"));
    }

    @Test
    void binaryFieldsDependOnTransactionType() throws Exception {
        // Field 52 is binary for SALE but not VOID, while 63 is the reverse.
        assertTrue(isBinary("52", Transaction.SALE));
        assertFalse(isBinary("52", Transaction.VOID));
        assertTrue(isBinary("63", Transaction.VOID));
        assertFalse(isBinary("63", Transaction.SALE));
    }

    @Test
    void parseFailureIsLoggedAndLeavesFileUnchanged() throws Exception {
        // The datafield element is never closed, so parsing fails before any change is written.
        Path file = Files.writeString(dir.resolve("template.xml"), "<message><datafield id=\"4\">0</message>");
        XMLHelper.updateXmlData(new Config(), file.toString(), "4", "1", Transaction.SALE);

        assertEquals("<message><datafield id=\"4\">0</message>", Files.readString(file));
        assertTrue(log.toString().contains("SAX Exception"));
        // The update message is expected as well, even though parsing failed.
        assertTrue(log.toString().contains("Value of node4 updated to 1 in template.xml"));
    }
}
