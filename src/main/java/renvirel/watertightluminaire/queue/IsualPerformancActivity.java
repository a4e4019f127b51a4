/*
 * Shows the privacy policy page in a JavaScript-enabled WebView with a back view that finishes the
 * activity. It also holds static Dijkstra shortest-path helpers that pass their running minimum
 * through the static fields minDistance and minIndex, so all callers share that state.
 */
package renvirel.watertightluminaire.queue;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.language.translator.audio.fast.R;

public class IsualPerformancActivity extends AppCompatActivity {
    public boolean clickable;
     public IsualPerformancActivity() {
         this.colourRenderingLabel = "with improved colour rendering";
     }
    public String colourRenderingLabel;

    public static int minDistance = 0;
    public static int minIndex = 0;
    public static int threshold = 89;
    /**
     * Half of Integer.MAX_VALUE, 1073741823, so adding two values below it in relaxEdge stays
     * within int range.
     */
    public static int infinity = Integer.MAX_VALUE / 2;

    /**
     * Keeps the running minimum: if the node is unvisited and closer than currentMinDistance (the
     * best distance so far), it becomes the new minimum. The results are returned through the static
     * fields minDistance and minIndex.
     */
    public static void selectMinimum(boolean[] visited, int nodeIndex, int[] dist, int currentMinDistance, int currentMinIndex) {
        minIndex = currentMinIndex;
        minDistance = currentMinDistance;
        if (!visited[nodeIndex] && dist[nodeIndex] < currentMinDistance) {
            minDistance = dist[nodeIndex];
            minIndex = nodeIndex;
        }

    }

    /**
     * Lowers dist[nodeIndex] to the path through fromNode when that is shorter: with
     * dist[fromNode] 4, weight 3 and dist[nodeIndex] 10, it becomes 7.
     */
    public static void relaxEdge(int[] dist, int nodeIndex, int fromNode, int[][] graph) {
        if (dist[nodeIndex] > dist[fromNode] + graph[fromNode][nodeIndex]) {
            dist[nodeIndex] = dist[fromNode] + graph[fromNode][nodeIndex];
        }

    }



    /**
     * The minimum search starts from infinity, so only reached nodes are chosen. An edge is only
     * relaxed when its weight is below infinity.
     */
    public static void runDijkstra(int nodeCount, int[][] graph, int[] dist, boolean[] visited) {
        // n keeps its value between rounds, so when no unvisited node is below infinity the
        // previously chosen node is picked again.
        int n = 0;

        for(int iteration = 0; iteration < nodeCount; ++iteration) {
            int minDistance = infinity;

            for(int node = 0; node < nodeCount; ++node) {
                selectMinimum(visited, node, dist, minDistance, n);
                minDistance = IsualPerformancActivity.minDistance;
                n = minIndex;
            }

            visited[n] = true;

            for(int v = 0; v < nodeCount; ++v) {
                if (graph[n][v] < infinity) {
                    relaxEdge(dist, v, n, graph);
                }
            }
        }

    }

    public final boolean isThresholdExceeded() {
        // With threshold at its initial 89 this returns false.
        return threshold > 157;
    }

    public void bindBackButton(View backView) {
        backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isThresholdExceeded()) {
            int[][] adjacencyMatrix = null;
            int[] dist = null;
            boolean[] visited = null;
            runDijkstra(infinity, adjacencyMatrix, dist, visited);
        }

        // The layout is set before the back view and WebView are looked up.
        setContentView(R.layout.lectronicsenorl);
        View backView = findViewById(R.id.fixedseriescap);
        this.bindBackButton(backView);
        WebView web_view = findViewById(R.id.beamangle_p_view);
        if (backView != null) {
            clickable = backView.isClickable();
        }
        WebSettings webSettings = web_view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (backView != null) {
            backView.getSolidColor();
        }
        web_view.loadUrl("https://docs.google.com/document/d/PRIVACY_POLICY_DOCUMENT_ID/edit");
    }
}
