import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

// Convert reads and writes its own fixed paths in /home/jdoe/Desktop
class ConvertTest {

    @Test
    void turnsADbexportSchemaIntoALoadScript() throws Exception {
        Path folder = Paths.get("/home/jdoe/Desktop");
        Files.createDirectories(folder);
        Files.write(folder.resolve("klo.sql"), Arrays.asList(
                "{ DATABASE lager  delimiter | }",
                "",
                "{ TABLE \"informix\".artikel row size = 96 number of columns = 4 index size = 9 }",
                "{ unload file name = artik00100.unl number of rows = 1523 }",
                "",
                "create table \"informix\".artikel ",
                "  (",
                "    artnr integer not null ,",
                "    bezeichnung char(60)",
                "  );",
                "",
                "{ TABLE \"lager\".kunden row size = 120 number of columns = 3 index size = 0 }",
                "{ unload file name = kunde00101.unl number of rows = 87 }",
                "",
                "create table \"lager\".kunden ",
                "  (",
                "    kdnr serial not null",
                "  );"));

        Convert.main(new String[0]);

        assertEquals(Arrays.asList(
                "delete from artikel where 1=1;",
                "load from 'artik00100.unl'",
                "insert into artikel;",
                "",
                "delete from kunden where 1=1;",
                "load from 'kunde00101.unl'",
                "insert into kunden;",
                ""), Files.readAllLines(folder.resolve("out.sql")));
    }
}
