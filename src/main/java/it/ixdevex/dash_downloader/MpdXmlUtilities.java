package it.ixdevex.dash_downloader;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MpdXmlUtilities {

    /**
     * Function to remove some video representations from the mpd manifest and save it again.
     * @param xmlPath the local path of the xml to be modified
     * @param idToRemove the list of representations id that have to be removed the file
     */
    public static void removeRepresentations(String xmlPath, ArrayList<String> idToRemove){

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc;

            File xmlFile = new File(xmlPath);
            doc = db.parse(xmlFile);

            NodeList adaptationSetList = doc.getElementsByTagName("AdaptationSet");
            if (adaptationSetList != null && adaptationSetList.getLength() > 0){
                for (int i=0; i<adaptationSetList.getLength(); i++){
                    Node as = adaptationSetList.item(i);
                    Element asElement = (Element) as;

                    String contentType = asElement.getAttribute("mimeType");
                    if (TextUtils.isEmpty(contentType)){
                        contentType = asElement.getAttribute("contentType");
                    }

                    if (contentType.toLowerCase().contains("video")) {
                        NodeList adaptationChildren = asElement.getElementsByTagName("Representation");
                        if (adaptationChildren != null && adaptationChildren.getLength() > 0) {
                            // Walks backwards: the NodeList is live, so a removal shifts the later items down.
                            for (int z = adaptationChildren.getLength() - 1; z >= 0; z--) {
                                Node child = adaptationChildren.item(z);
                                Element childElement = (Element) child;
                                String id = childElement.getAttribute("id");
                                //remove ids
                                if (MpdXmlUtilities.idToRemove(id, idToRemove)) {
                                    child.getParentNode().removeChild(child);
                                }
                            }
                        }
                        break;
                    }
                }
            }
            createXml(doc, xmlPath);

        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    private static boolean idToRemove(String id, ArrayList<String> idsToRemove){
        for (int i=0; i< idsToRemove.size(); i++){
            if (idsToRemove.get(i).equalsIgnoreCase(id))
                return true;
        }
        return false;
    }

    /**
     * Function to save the xml in the file
     * @param doc the xml Document object
     * @param xmlPath the path of the xml where the oject have to be saved
     * @throws TransformerException
     */
    private static void createXml(Document doc, String xmlPath) throws TransformerException {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource source = new DOMSource(doc);
        StreamResult result = new StreamResult(new File(xmlPath));
        transformer.transform(source, result);
    }
}
