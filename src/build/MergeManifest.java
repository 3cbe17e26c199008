import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A minimal manifest merger (run as `java MergeManifest.java OUT APP_MANIFEST PACKAGE LIB_MANIFEST...`):
 * copies the &lt;application&gt; children (provider, service, receiver, activity, meta-data) and the
 * uses-permission elements of the libraries into the app's manifest, so that library initializers
 * (ProcessLifecycleOwnerInitializer, androidx.startup's InitializationProvider for WorkManager, ...) run under
 * Robolectric as they do in an APK.  Elements with the same tag and android:name are merged (their meta-data
 * children are added); tools:node="remove" in the app manifest drops the library element or meta-data;
 * ${applicationId} becomes PACKAGE; tools:* attributes are dropped (aapt v1 does not know them).
 */
public class MergeManifest {
    static final String A = "http://schemas.android.com/apk/res/android";
    static final String T = "http://schemas.android.com/tools";

    public static void main(String[] args) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document app = f.newDocumentBuilder().parse(new File(args[1]));
        String pkg = args[2];
        Element root = app.getDocumentElement();
        Element appl = child(root, "application", null);
        List<Element> removed = new ArrayList<>();
        for (int i = 3; i < args.length; i++) {
            Element lib = f.newDocumentBuilder().parse(new File(args[i])).getDocumentElement();
            for (Element perm : children(lib, "uses-permission")) {
                if (child(root, "uses-permission", perm.getAttributeNS(A, "name")) == null) {
                    root.insertBefore(app.importNode(perm, true), appl);
                }
            }
            Element libAppl = child(lib, "application", null);
            if (libAppl == null) continue;
            for (Element e : children(libAppl, null)) {
                String name = e.getAttributeNS(A, "name");
                Element mine = child(appl, e.getTagName(), name);
                if (mine == null) {
                    appl.appendChild(app.importNode(e, true));
                } else if ("remove".equals(mine.getAttributeNS(T, "node"))) {
                    removed.add(mine);
                } else {
                    for (Element md : children(e, "meta-data")) {
                        Element have = child(mine, "meta-data", md.getAttributeNS(A, "name"));
                        if (have == null) mine.appendChild(app.importNode(md, true));
                    }
                }
            }
        }
        for (Element e : removed) e.getParentNode().removeChild(e);
        for (Element md : all(appl, "meta-data")) {       // app-side tools:node="remove" on meta-data
            if ("remove".equals(md.getAttributeNS(T, "node"))) md.getParentNode().removeChild(md);
        }
        clean(root, pkg);
        var tr = TransformerFactory.newInstance().newTransformer();
        tr.setOutputProperty(OutputKeys.INDENT, "yes");
        tr.transform(new DOMSource(app), new StreamResult(new File(args[0])));
    }

    static void clean(Element e, String pkg) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if (T.equals(a.getNamespaceURI()) || (a.getName().startsWith("xmlns:") && T.equals(a.getValue()))) {
                e.removeAttributeNode(a);
            } else if (a.getValue().contains("${applicationId}")) {
                a.setValue(a.getValue().replace("${applicationId}", pkg));
            }
        }
        for (Element c : children(e, null)) clean(c, pkg);
    }

    static List<Element> children(Element parent, String tag) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) out.add((Element) n);
        }
        return out;
    }

    static List<Element> all(Element parent, String tag) {
        List<Element> out = new ArrayList<>();
        for (Element c : children(parent, null)) {
            if (c.getTagName().equals(tag)) out.add(c);
            out.addAll(all(c, tag));
        }
        return out;
    }

    static Element child(Element parent, String tag, String name) {
        if (parent == null) return null;
        for (Element c : children(parent, tag)) {
            if (name == null || name.equals(c.getAttributeNS(A, "name"))) return c;
        }
        return null;
    }
}
