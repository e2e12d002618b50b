/*
 * Turns NZB XML, given as bytes or a String, into a SimpleFileDownloadContent. Both public entry
 * points reject null and hand an InputSource to parse. parse builds a DOM with external DTD and
 * entity loading switched off, then walks the root's direct children by local name: head/meta for
 * the title, file for each file, and inside each file segments/segment for parts and groups/group
 * for the newsgroup. Each file's name and expected part count come from its subject attribute,
 * through the quoted-text patterns and a SubjectParserImpl. XML errors, read errors and a document
 * without file elements all surface as NzbParseException.
 */
package com.valtanix.browser.content.nzb;

import com.valtanix.browser.content.SimpleFileDownloadContent;
import com.valtanix.browser.content.SimpleFileDownloadFile;
import com.valtanix.browser.content.SimpleFileDownloadPart;
import com.valtanix.browser.content.SubjectParser;
import com.valtanix.browser.content.SubjectParserImpl;
import com.valtanix.browser.content.binary.FileType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads an NZB document into a SimpleFileDownloadContent: one SimpleFileDownloadFile per
 * &lt;file&gt;, one SimpleFileDownloadPart per &lt;segment&gt;. The DTD named in the DOCTYPE is never
 * fetched.
 */
public class NzbParser {

    /**
     * The first quoted text with a dot in a subject, e.g. name.rar in
     * [01/10] - "name.rar" yEnc (1/50).
     */
    private static final Pattern QUOTED_FILE_NAME = Pattern.compile("\"([^\"]*\\.[^\"]*)\"");
    /**
     * Fallback when no quoted text holds a dot: the first non-empty quoted text, e.g. Title in
     * "Title" yEnc.
     */
    private static final Pattern QUOTED_NAME = Pattern.compile("\"([^\"]+)\"");
    /**
     * "(k/N)": part k of N.
     */
    private static final Pattern PART_COUNT = Pattern.compile("\\((\\d+)/(\\d+)\\)");

    /**
     * Only static methods; no instances.
     */
    private NzbParser() {
    }

    /**
     * Parses from bytes, so the XML encoding declaration is honoured.
     */
    public static SimpleFileDownloadContent parseNzb(byte[] nzb) throws NzbParseException {
        if (nzb == null) {
            throw new NzbParseException("No NZB given");
        }
        return parse(new InputSource(new ByteArrayInputStream(nzb)));
    }

    public static SimpleFileDownloadContent parseNzb(String nzb) throws NzbParseException {
        if (nzb == null) {
            throw new NzbParseException("No NZB given");
        }
        // A Reader already supplies characters, so an encoding declaration in the text does not
        // change how it is decoded.
        return parse(new InputSource(new StringReader(nzb)));
    }

    private static SimpleFileDownloadContent parse(InputSource source) throws NzbParseException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With namespace awareness the local name drops any prefix, so "file" matches in the
            // nzb namespace and under any prefix.
            factory.setNamespaceAware(true);
            factory.setValidating(false);
            // This is an Apache parser feature; a parser that does not know it makes setFeature
            // throw ParserConfigurationException, reported as "No XML parser available".
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // No network: any external entity still asked for resolves to nothing.
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // Errors are thrown, not printed to stderr.
            builder.setErrorHandler(null);
            document = builder.parse(source);
        } catch (ParserConfigurationException e) {
            throw new NzbParseException("No XML parser available", e);
        } catch (SAXException e) {
            throw new NzbParseException("Malformed NZB: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new NzbParseException("Unreadable NZB: " + e.getMessage(), e);
        }

        SimpleFileDownloadContent content = new SimpleFileDownloadContent();
        Element root = document.getDocumentElement();

        // The first title meta with non-blank text wins, searched across every head element in
        // document order.
        for (Element meta : children(root, "head", "meta")) {
            if ("title".equals(meta.getAttribute("type")) && StringUtils.isNotBlank(meta.getTextContent())) {
                content.setName(meta.getTextContent().trim());
                break;
            }
        }

        for (Element fileElement : elements(root, "file")) {
            // getAttribute has already decoded XML entities; this decodes a second HTML layer, so
            // &amp;quot; in the file becomes &quot; and then a quote.
            String subject = StringEscapeUtils.unescapeHtml(fileElement.getAttribute("subject"));
            // A new parser per file, because parseSubject fills the state that fileName and
            // getContentDescription read further down.
            SubjectParser subjectParser = new SubjectParserImpl();
            subjectParser.parseSubject(subject);

            SimpleFileDownloadFile file = new SimpleFileDownloadFile();
            file.setName(fileName(subject, subjectParser));
            file.setType(FileType.of(file.getName()));
            // DOM returns "" for a missing attribute, so a file without a poster gets an empty
            // author, not null.
            file.setAuthor(fileElement.getAttribute("poster"));

            int segmentCount = 0;
            for (Element segment : children(fileElement, "segments", "segment")) {
                SimpleFileDownloadPart part = new SimpleFileDownloadPart(file.getId());
                // NZB segments hold ids without angle brackets; they are stored with them, the
                // form FileDownloadContentNzbWriter strips again.
                part.setMessageId("<" + segment.getTextContent().trim() + ">");
                // A missing or non-numeric bytes or number attribute becomes 0.
                part.setBytes(toLong(segment.getAttribute("bytes")));
                part.setPartNum(toLong(segment.getAttribute("number")));
                file.addPart(part);
                segmentCount++;
            }
            // The last "(k/N)" in the subject gives N; without it each segment is one part.
            int expectedParts = segmentCount;
            // For "[01/10] - "a.rar" yEnc (1/50)" the square brackets do not match, (1/50) does,
            // and expectedParts becomes 50; with several matches the last wins.
            Matcher partCount = PART_COUNT.matcher(subject);
            while (partCount.find()) {
                expectedParts = toInt(partCount.group(2), segmentCount);
            }
            file.setExpectedParts(expectedParts);

            // The newsgroup comes from the first group of the first file that has one; groups of
            // later files are ignored.
            if (content.getNewsgroupName() == null) {
                for (Element group : children(fileElement, "groups", "group")) {
                    content.setNewsgroupName(group.getTextContent().trim());
                    break;
                }
            }
            // Without a title meta, the name is the content description of the first file that has
            // a non-blank one.
            if (content.getName() == null && StringUtils.isNotBlank(subjectParser.getContentDescription())) {
                content.setName(subjectParser.getContentDescription());
            }
            content.addFile(file);
        }

        // Also reached when the root element has no file children at all, for example a different
        // kind of XML document.
        if (content.getFiles().isEmpty()) {
            throw new NzbParseException("The NZB names no files");
        }
        return content;
    }

    /**
     * The first quoted name with a dot in the subject, else the first quoted text, else the file
     * name SubjectParser finds, else the subject.
     */
    private static String fileName(String subject, SubjectParser subjectParser) {
        // The dotted pattern goes first so that in "My Show" - "ep1.mkv" the name is ep1.mkv, not
        // My Show.
        for (Pattern pattern : new Pattern[] {QUOTED_FILE_NAME, QUOTED_NAME}) {
            Matcher m = pattern.matcher(subject);
            if (m.find() && StringUtils.isNotBlank(m.group(1))) {
                return m.group(1).trim();
            }
        }
        if (StringUtils.isNotBlank(subjectParser.getFullFileName())) {
            return subjectParser.getFullFileName();
        }
        // Last resort; an empty subject gives an empty name.
        return subject.trim();
    }

    /**
     * Zero, negative, non-numeric and out-of-range values all fall back, e.g. (3/99999999999)
     * keeps the segment count.
     */
    private static int toInt(String value, int otherwise) {
        try {
            int number = Integer.parseInt(value);
            return number > 0 ? number : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /**
     * value is never null here because getAttribute gives "" for a missing attribute, and ""
     * parses to 0 through the exception.
     */
    private static long toLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Child elements of parent with the given local name, in document order.
     */
    private static List<Element> elements(Element parent, String name) {
        // Only direct children are scanned, unlike getElementsByTagName, so matching elements
        // nested deeper are ignored.
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && name.equals(localName(node))) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /**
     * Grandchildren named child under children named container, e.g. segments/segment.
     */
    private static List<Element> children(Element parent, String container, String child) {
        // Every container is visited in document order, so segments from two segments elements are
        // concatenated.
        List<Element> result = new ArrayList<Element>();
        for (Element c : elements(parent, container)) {
            result.addAll(elements(c, child));
        }
        return result;
    }

    /**
     * When the DOM gives no local name, the full node name is compared instead.
     */
    private static String localName(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }
}
