package tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

// the converter reads and writes its own fixed paths in /home/exampleuser
class InterchicListConverterTest {

    @Test
    void convertsThreeLineRecordsIntoColumns() throws Exception {
        Path folder = Paths.get("/home/exampleuser");
        Files.createDirectories(folder);
        Files.write(folder.resolve("liste1.csv"), Arrays.asList(
                "Autohaus Berger GmbH\t",
                "Hauptstr. 5\tD-80331 Muenchen",
                "089 123456",
                "Lindenweg 12\tD-50667 Koeln",
                "0221 987654",
                "Gaertnerei Blum\t",
                "12345 Kleinstadt",
                "0170 111"));

        InterchicListConverter.main(new String[0]);

        // a record without a name line gets an empty name, one without a street an empty street
        assertEquals(Arrays.asList(
                "Autohaus Berger GmbH\tHauptstr. 5\tD\t80331\tMuenchen\t089 123456",
                "\tLindenweg 12\tD\t50667\tKoeln\t0221 987654",
                "Gaertnerei Blum\t\t\t12345\tKleinstadt\t0170 111"), Files.readAllLines(folder.resolve("liste2.csv")));
    }
}
