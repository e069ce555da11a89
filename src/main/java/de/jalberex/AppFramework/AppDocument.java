/*
 * Holds a document's parts, one per class, keyed by class name, together with a message bus and
 * the file it belongs to. Parts are added through addPart and fetched by class through getPart,
 * and initDependencies lets them link to each other afterwards. Java serialization writes only the
 * parts, as a count followed by each part. On reading, the bus and map are rebuilt. saveDocument
 * writes persistent parts into a DOM tree under tags supplied by the application's document
 * factory. DocConverter does the same round trip for XStream.
 */
package de.jalberex.AppFramework;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.AbstractCollectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AppDocument implements Serializable{
    
    private transient File          file;
    private transient MessageBus     docBus;       
    /**
     * Java deserialization does not run this initializer, so a document read by readObject starts
     * unmodified, while new and XStream-read documents start modified.
     */
    private transient boolean       modified = true;    

    public static final String UNTITLED = "untitled.xml";
                
    /**
     * The TreeMap orders parts by class name, which fixes the order of serialization, saving and
     * initDependencies.
     */
    private Map <String,DocumentPart> parts
        = null;

    public AppDocument(){  
        docBus=new MessageBus();
        parts=new TreeMap <String,DocumentPart>();
        docBus.startBus();
    }      
    
    /**
     * The key is the part's runtime class name, so a second part of the same class replaces the
     * first; null is ignored.
     */
    public void addPart(DocumentPart part){
        if(part!=null)
            parts.put(part.getClass().getName(),part);
    }
    
    /**
     * Only the parts are written, with no defaultWriteObject call; readObject must read back the
     * same count-then-parts sequence.
     */
    private void writeObject(java.io.ObjectOutputStream oos) throws IOException{
        oos.writeInt(parts.size());
        for(DocumentPart part : parts.values())
            try{
                oos.writeObject(part);
            }catch(Exception e){
                Application.getLogger(this).warning("Could not write document part: "+part.getClass().getName());
                e.printStackTrace();
                // the part count is written already: a missing part would break reading it back
                throw new IOException("Could not write document part: "+part.getClass().getName(), e);
            } 
    }

    /**
     * The transient bus and map are null after deserialization, so both are rebuilt before parts
     * are re-added, each keyed again by its runtime class.
     */
    private void readObject(java.io.ObjectInputStream ois) throws IOException, ClassNotFoundException {
        docBus=new MessageBus();
        parts=new TreeMap <String,DocumentPart>();
        docBus.startBus();
        int cnt=ois.readInt();
        for(int i=0;i<cnt;i++)
            addPart((DocumentPart)ois.readObject());
    }
    
    /**
     * The lookup is by exact class name, so a part stored under a subclass is not found through
     * its parent class; the cast is unchecked.
     */
    public <PartType> PartType getPart(Class<PartType> partClazz){
        String name=partClazz.getName();
        DocumentPart part=parts.get(name);
        if(part==null)
            throw new RuntimeException("Could not find DocumentPart "+name+".");
        return (PartType)part;
    }

    /**
     * Returns the map's live values view, ordered by class name.
     */
    public Collection<DocumentPart> getParts(){
        return parts.values();
    }
    
    /**
     * A part that calls getPart here needs the other part already added, so this runs after all
     * addPart calls.
     */
    public void initDependencies(){
        for(DocumentPart part : parts.values())
            part.initDependencies(this);
    }
    
    public MessageBus getBus(){return docBus;}
    
    public String getPath(){
        if(file==null)
            return null;
        else
            return file.getPath();
    }
    
    /**
     * Without a file the name falls back to UNTITLED, and getPath returns null.
     */
    public String getName(){
        if(file==null)
            return UNTITLED;
        else
            return file.getName();
    }
    
    public boolean isModified(){
        return modified;
    }
    
    public void setModified(boolean status){
        modified=status;
    }

    public void saveDocument(Document document) {
        // The root tag is the application name without spaces plus "Document", e.g. "My App" gives
        // "MyAppDocument".
        Element el = document.createElement(Application.getName().replaceAll(" ","")+"Document");
        for (String key : parts.keySet()) {
            
            DocumentPart part = parts.get(key);
            if (part instanceof PersistantDocumentPart) {
                String tag = Application.getInstance().getDocumentFactory().getTagName(part);
                // An empty tag from the factory leaves the part out of the saved XML.
                if(tag.length()>0){
                    Element partEl = document.createElement(tag);
                    ((PersistantDocumentPart)part).toXML(document,partEl);
                    el.appendChild(partEl);
                }else
                    Application.getLogger(this).info("Document part: "+part.getClass().getName()+" is not saved. Tag name is empty.");
            }
        }
        // A DOM Document takes only one root element, so the given document must not have one yet.
        document.appendChild(el);
    }              
    

    public static class DocConverter extends AbstractCollectionConverter{
        
        public DocConverter(Mapper m){ super(m);}
        
        public boolean canConvert(Class type){
            return type.equals(AppDocument.class);
        }
        
        /**
         * Writes one entry node per persistent part, holding the class-name key and then the part;
         * other parts are dropped.
         */
        public void marshal(Object source,HierarchicalStreamWriter writer,MarshallingContext context){
            AppDocument doc = (AppDocument)source;
            for (Map.Entry entry : doc.parts.entrySet()){
                if(entry.getValue() instanceof PersistantDocumentPart){
                    writer.startNode(mapper().serializedClass(Map.Entry.class));
                    writeItem(entry.getKey(),context,writer);
                    writeItem(entry.getValue(),context,writer);
                    writer.endNode();
                }
            }
        }
        
        
        public Object unmarshal(HierarchicalStreamReader reader,UnmarshallingContext context){
            Map parts=new TreeMap <String,DocumentPart>();
            populateMap(reader,context,parts);
            // The constructor supplies a fresh started bus, and its empty map is replaced by the
            // one read.
            AppDocument doc=new AppDocument();
            doc.parts=parts;
            return doc;
        }
        
        // each entry node holds a key node followed by a value node
        protected void populateMap(HierarchicalStreamReader reader,UnmarshallingContext context,Map map){
            while(reader.hasMoreChildren()){
                reader.moveDown();
                
                reader.moveDown();
                Object key=readItem(reader,context,map);
                reader.moveUp();
                
                reader.moveDown();
                Object value=readItem(reader,context,map);
                reader.moveUp();
                
                // Keys are taken as read, not derived again from the part's class, and a repeated
                // key overwrites the earlier entry.
                map.put(key,value);
                
                reader.moveUp();
            }
        }
        
    }
    
    public File getFile() {
        return file;
    }
    
    public void setFile(File file) {
        this.file = file;
    }



}
