package midevia.excel;

import org.w3c.dom.Element;

import midevia.excel.objects.ExcelFile;

/**
 * Beziehungen (.rels) eines Teils der .xlsx Datei. Die Ids werden in der
 * Reihenfolge des Hinzufuegens vergeben: rId1, rId2, ...
 */
public class Relationships extends ExcelFile {
	private static final String TYPE_PATH = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";

	public enum Typ {
		OFFICE_DOCUMENT("officeDocument"),
		WORKSHEET("worksheet"),
		STYLES("styles"),
		DRAWING("drawing"),
		IMAGE("image");

		private final String type;

		Typ(String type) {
			this.type = TYPE_PATH + type;
		}
	}

	private int count = 0;

	/**
	 * @param partPath Pfad des Teils im Archiv, "" fuer das Paket selbst
	 */
	public Relationships(String partPath) {
		super("Relationships");
		element.setAttribute("xmlns", "http://schemas.openxmlformats.org/package/2006/relationships");
		int index = partPath.lastIndexOf('/') + 1;
		setXlsxFilePath(partPath.substring(0, index) + "_rels/" + partPath.substring(index) + ".rels");
	}

	/**
	 * Fuegt eine Beziehung hinzu.
	 * @param typ Art der Beziehung
	 * @param target Ziel, relativ zum Verzeichnis des Teils
	 * @return die Id der Beziehung
	 */
	public String addReference(Typ typ, String target) {
		String id = "rId" + (++count);
		Element relationship = document.createElement("Relationship");
		relationship.setAttribute("Id", id);
		relationship.setAttribute("Type", typ.type);
		relationship.setAttribute("Target", target);
		element.appendChild(relationship);
		return id;
	}
}
