package zalberia.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zalberia.model.Lager;
import zalberia.view.Rec;

// opens the Lagerplan window: run under xvfb-run
class ControllerSaveLoadTest {

    @TempDir
    Path dir;

    @AfterEach
    void closeWindows() {
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
    }

    // runs a menu command and answers its file dialog with the given file
    private static void runWithFile(Controller controller, String command, File file) throws Exception {
        SwingUtilities.invokeLater(() -> controller.actionPerformed(new ActionEvent(controller, 0, command)));
        JFileChooser chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()
                        && ((JDialog) window).getContentPane().getComponent(0) instanceof JFileChooser) {
                    chooser = (JFileChooser) ((JDialog) window).getContentPane().getComponent(0);
                }
            }
        }
        JFileChooser found = chooser;
        SwingUtilities.invokeAndWait(() -> {
            found.setSelectedFile(file);
            found.approveSelection();
        });
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void savedPlanLoadsWithCellsWeightsShelvesAndEdges() throws Exception {
        Controller controller = new Controller();
        Lager lager = controller.getMyLager();
        lager.setOption("AddItem");
        for (int i = 2; i <= 6; i++) {
            lager.updateLager(i, 3);
        }
        lager.updateLager(6, 4);
        lager.setOption("SetStart");
        lager.updateLager(2, 3);
        lager.setOption("SetTarget");
        lager.updateLager(4, 3);
        lager.getPaths().get(100 * 3 + 5).setXweight(2.5);
        ArrayList<Rec> shelves = new ArrayList<>();
        shelves.add(new Rec(10, 0, 120, 80));
        lager.getPaths().get(100 * 3 + 5).setTopShelfs(shelves);
        lager.calcAllDirectEdges();

        File file = dir.resolve("Lagerplan.lp").toFile();
        runWithFile(controller, "Save", file);
        runWithFile(controller, "Load", file);

        Lager loaded = controller.getMyLager();
        assertNotSame(lager, loaded);
        for (int i = 0; i < 100; i++) {
            assertArrayEquals(lager.getLager()[i], loaded.getLager()[i]);
        }
        assertEquals(13, loaded.getLager()[2][3]);
        assertEquals(12, loaded.getLager()[4][3]);
        assertEquals(2.5, loaded.getPaths().get(100 * 3 + 5).getXweight());
        Rec shelf = loaded.getPaths().get(100 * 3 + 5).getTopShelfs().get(0);
        assertArrayEquals(new int[] {10, 0, 120, 80}, new int[] {shelf.getxPos(), shelf.getyPos(), shelf.getWidth(), shelf.getHeight()});
        // the start's edge to the target 4/3 weighs 0.5 + 1 + 0.5
        assertEquals(1, loaded.getPaths().get(100 * 3 + 2).getEdges().size());
        zalberia.model.Path start = loaded.getPaths().get(100 * 3 + 2);
        zalberia.model.Path other = start.getEdges().get(0).getOtherNode(start);
        assertEquals(4, other.getColumn());
        assertEquals(3, other.getRow());
        assertEquals(2.0, start.getEdges().get(0).getWeight());
    }
}
