package de.jalberex.cosyra.FunctionalModel;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.PdfWriter;

import de.jalberex.AppFramework.AppDocument;
import de.jalberex.cosyra.FTA.SystemBase;

import java.util.zip.ZipOutputStream;

/**
 * Ist ein ModelPart, das allg. DiagramNodes beinhalten kann
 */
public class FunctionalSystemBase extends SystemBase {
	
	/**
	 * Erzeugt ein FunctionalSystem-Objekt.
	 */
	public void initialize() {
		
		FunctionalSystem sy=new FunctionalSystem(1);
		sy.initialize();
		sy.setName("Functional Diagram 1");
		this.put(sy);
		
	}

	public FunctionalSystem getSystemById(int id) {
		return (FunctionalSystem)getById(id);
	}
	
    public FunctionalSystem getSystemByIndex(int index) {
        return (FunctionalSystem)getByIndex(index);
    }
	
	public void getChapter(Document doc, PdfWriter writer,AppDocument appdoc, Font[] font) throws DocumentException {

	}
	
	public void getImages(AppDocument doc,ZipOutputStream zip) {
	}

	public void getTables(AppDocument doc,ZipOutputStream zip) {
	}
}
