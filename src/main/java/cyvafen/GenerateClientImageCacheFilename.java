package cyvafen;

import garvinia.GarviNia;

/**
 * Erzeugt den Dateinamen im Bild-Cache des Clients.
 *
 */
public class GenerateClientImageCacheFilename extends PduiWorkPacket {
	
    public void run() {
       // A null argument reaches the generator as the text "null".
       super.setResult(GarviNia.generateImageCacheFilename("" + super.getArgument()));
    }

}
