/*
 * Tests the screens, services and static routines not covered elsewhere. Each activity is launched
 * through Robolectric, and each service is looked up in the manifest and created. Console-style
 * routines get their standard input from run, and their printed output is compared after trimming.
 * Static fields that a routine reads or accumulates are set right before the call, because the
 * values stay between calls and between tests.
 */
package renvirel.watertightluminaire.queue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.language.translator.audio.fast.R;

import graph.search.dialog.SearchDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import relative.forwardvoltagedrop.engineeringdrawing.isolator.MorphousPolymerActivity;
import relative.forwardvoltagedrop.engineeringdrawing.isolator.NhattonDistanceActivity;
import relative.forwardvoltagedrop.engineeringdrawing.isolator.OfSynchronizatiActivity;
import relative.totalcloudamount.lightlinear.compactfluorescentlamp.GroundButton;
import relative.totalcloudamount.lightlinear.compactfluorescentlamp.MonfunctionalPaActivity;
import relative.totalcloudamount.lightlinear.compactfluorescentlamp.RdPowerTransferService;
import relative.totalcloudamount.lightlinear.compactfluorescentlamp.WerPerUnitAreaEService;
import relative.voltagestability.node.ReCIEStandardClActivity;

/** The other screens open, the services bind, GroundButton inflates, the routines answer. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void screensOpenServicesBindGroundButtonInflates() throws Exception {
        List<Class<? extends Activity>> screens = Arrays.asList(MorphousPolymerActivity.class, NhattonDistanceActivity.class,
                OfSynchronizatiActivity.class, MonfunctionalPaActivity.class, ReCIEStandardClActivity.class);
        for (Class<? extends Activity> type : screens) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            // A single child under the content frame shows that the screen's layout was installed
            // by setContentView.
            assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
        }
        Context app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : Arrays.asList(RdPowerTransferService.class, WerPerUnitAreaEService.class)) {
            // getServiceInfo throws NameNotFoundException when the component is missing from the
            // manifest, which fails the test.
            app.getPackageManager().getServiceInfo(new ComponentName(app, type), 0); // declared
            // The test expects onBind to return null for each service.
            assertNull(Robolectric.buildService(type).create().get().onBind(new Intent(app, type)));
        }
        Activity frame = Robolectric.buildActivity(MonfunctionalPaActivity.class).setup().get();
        GroundButton button = frame.findViewById(R.id.ground_button);
        // A one-element array is used because the lambda can only capture effectively final
        // locals, and it still needs to record the click.
        boolean[] clicked = new boolean[1];
        button.setOnClickListener(v -> clicked[0] = true);
        // performClick returns true only when an OnClickListener was called, so this and the flag
        // both confirm the listener set above ran.
        assertTrue(button.performClick());
        assertTrue(clicked[0]);
    }

    @Test
    public void publicRoutinesAnswerTheirInput() {
        assertEquals(12, ElLinesOnTheSamActivity.sumDigitWeights(123));
        assertEquals("171700", run("", () -> GroundButton.printTriangularSum(null)));
        assertEquals("171700", run("", () -> RdPowerTransferService.printTriangularSum(null)));
        assertEquals("4", run("2\n1\n2 3\n", () -> MonfunctionalPaActivity.calculate(null)));
        assertEquals("0", run("3\n1 3 2\n", () -> WerPerUnitAreaEService.solve(null)));

        // With 0 and 4 as bounds, the whole five-element array is expected sorted, so the end
        // index counts as included.
        IngSimulationOuActivity.sortValues = new int[] {5, 1, 4, 2, 3};
        IngSimulationOuActivity.sortRange(0, 4);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5}, IngSimulationOuActivity.sortValues);

        // limit, digits and solutionCount are static, so they are reset before each run. With
        // these values the routine is expected to print 24 lines, the first being 1234.
        UlsePulseByPulsActivity.limit = 5;
        UlsePulseByPulsActivity.digits = new int[5];
        UlsePulseByPulsActivity.solutionCount = 0;
        String permutations = run("", () -> UlsePulseByPulsActivity.enumerate(1));
        assertEquals(24, UlsePulseByPulsActivity.solutionCount);
        assertEquals("1234", permutations.split("\n")[0]);

        // numbers holds a duplicate 1, and only the three distinct orderings are expected in the
        // output. The count field is expected to end at 2.
        OfSynchronizatiActivity.numbers = new int[] {1, 1, 2};
        OfSynchronizatiActivity.seen = new HashMap<>();
        OfSynchronizatiActivity.count = 0;
        assertEquals("[1, 1, 2]\n[1, 2, 1]\n[2, 1, 1]", run("", () -> OfSynchronizatiActivity.findUniquePermutations(0)));
        assertEquals(2, OfSynchronizatiActivity.count);
    }

    @Test
    public void shortestPathsGoThroughOtherNodesAndBreadthFirstPrintsTheTargetsDistance() {
        // Shortest distances from node 0 are 0, 3, 1, 4: nodes 1 and 3 are reached through others.
        assertEquals("4", run("4\n5\n1 2\nx 1 x\n", () -> ReCIEStandardClActivity.solve(null)));
        int none = InProofingOrigiActivity.infinityValue;
        // none marks a missing edge. From node 0, going 0→2 costs 1, then 2→1 costs 2 for a total
        // of 3, then 1→3 costs 1 for a total of 4. These paths beat the direct edge 0→1 of 5.
        int[][] graph = {{0, 5, 1, none}, {5, 0, 2, 1}, {1, 2, 0, none}, {none, 1, none, 0}};
        // The printed 4 is the shortest distance to node 3 in this graph.
        assertEquals("4", run("", () -> InProofingOrigiActivity.runShortestPath(0, graph, new int[4], new boolean[4])));
        none = IsualPerformancActivity.infinity;
        int[][] same = {{0, 5, 1, none}, {5, 0, 2, 1}, {1, 2, 0, none}, {none, 1, none, 0}};
        // The caller seeds dist: 0 at the source and none everywhere else. runDijkstra then lowers
        // the entries in place.
        int[] dist = {0, none, none, none};
        IsualPerformancActivity.runDijkstra(4, same, dist, new boolean[4]);
        assertArrayEquals(new int[] {0, 3, 1, 4}, dist);

        // On the chain 1-2-3-4, going from 1 to 4 takes 3 moves. When the start equals the target
        // the answer is 0, and a node with no edge to it gives -1.
        assertEquals("3", run("4 3 1 4\n1 2\n2 3\n3 4\n", () -> SearchDialog.ComputeMinimumMovesBFS(null)));
        assertEquals("0", run("2 1 1 1\n1 2\n", () -> SearchDialog.ComputeMinimumMovesBFS(null)));
        assertEquals("-1", run("3 1 1 3\n1 2\n", () -> SearchDialog.ComputeMinimumMovesBFS(null)));
    }

    /** Runs a routine with the given standard input; returns what it printed, trimmed. */
    private static String run(String input, Runnable routine) {
        // The real streams are saved and restored in finally, so a routine that throws cannot
        // leave later tests reading from or printing to the buffers.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        System.setOut(new PrintStream(printed, true));
        try {
            routine.run();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        // Trimming drops the final newline, and removing \r makes output from platforms that use
        // CRLF line separators compare equal.
        return printed.toString().trim().replace("\r", "");
    }
}
