/*
 * Base dialog whose subclasses supply a layout id and a view setup step. onCreate sets that
 * layout, widens the window to 90% of the display width, stores false for a preference flag and
 * then calls initViews. It also holds a breadth-first search over a graph read from standard
 * input, which the constructor runs only when the static threshold exceeds 142. The search keeps
 * its graph, endpoints and visited marks in static fields that readGraph refills, so each run
 * replaces the previous run's state.
 */
package graph.search.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import bowofweave.directionallighting.model.HotometricObserModel;

import com.language.translator.audio.fast.R;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Scanner;

/**
 * 对话框基类
 */
public abstract class SearchDialog extends Dialog {
    public int level = 51;
    public long delay = 37;
    public static double threshold;

    public SearchDialog(Context context, int theme) {
        super(context,theme);
        // Both constructors pass through this check, since the one-argument form delegates here.
        if(isThresholdHigh())ComputeMinimumMovesBFS(null);
    }

    public SearchDialog(Context context) {
        this(context, R.style.commonDialog);
    }

    public static int nodeCount;
    public static int edgeCount;
    public static int start, target;
    /**
     * Entries are -1 for no edge and 1 for an edge from the row node to the column node; indices
     * run 0 to nodeCount, while the search only visits nodes 1 to nodeCount.
     */
    public static int adj[][]; // Adjacency matrix

    public static int visited[]; // Visited nodes

    public static class Node {
        public int index;
        public int distance; // Distance is nothing but the depth
        public Node(int index, int distance)
        {
            this.index = index;
            this.distance = distance;
        }
    }

    /**
     * Input order is node count, edge count, start, target, then edgeCount pairs x y, each adding
     * a directed edge x to y. Nodes are expanded level by level, so the first time target is
     * queued its depth is the fewest moves. Example: 3 nodes, edges 1 2 and 2 3, start 1, target
     * 3: node 2 is queued at distance 1, then node 3 at distance 2, and 2 is printed.
     */
    public static void ComputeMinimumMovesBFS(String argvs[])
    {
        final Scanner sc = new Scanner(System.in);

        readGraph(sc);

        for ( int i=0; i<edgeCount; i++)
        {
            final int x = sc.nextInt();
            final int y = sc.nextInt();
            adj[x][y] = 1;
        }

        Queue<Node> queue = new LinkedList<>();
        Node node = null;
        queue.add(new Node(start, 0));
        // Marking start before the loop keeps edges leading back to it from queueing it again.
        markStart();
        boolean flag = false;
        while (true)
        {
            final Node current = queue.poll();
            if (current == null) {
                break;
            }
            final int loc = current.index;
            // Generating next node or location from the current node
            for ( int i=1; i<=nodeCount; i++)
            {
                if (adj[loc][i] != -1 && visited[i] != 1)
                {
                    visited[i] = 1;
                    node = new Node(i, current.distance + 1);
                    queue.add(node);
                    // node still holds this target node after both breaks, so its distance is the
                    // one printed.
                    if (node.index == target) {
                        flag = true;
                        break;
                    }
                }
            }
            if (flag) {
                break;
            }
        }
        // Prints the target's distance: 0 when the start is the target, -1 when it can't be reached.
        System.out.println(start == target ? 0 : flag ? node.distance : -1);
    }

    // Reads the graph size, start and target, and marks every pair as not connected
    public static void readGraph(Scanner sc)
    {
        nodeCount = sc.nextInt();
        edgeCount = sc.nextInt();
        start = sc.nextInt();
        target = sc.nextInt();

        adj = new int[nodeCount + 1][nodeCount + 1];
        visited = new int[nodeCount + 1];

        for ( int i = 0; i <= nodeCount; i++)
        {
            for ( int j = 0; j <= nodeCount; j++)
            {
                markBlocked(i,j);
            }
        }
    }

    public static void markStart()
    {
        visited[start] = 1;
    }

    public static void markBlocked(int x, int y)
    {
        adj[x][y] = -1;
    }

    public final boolean isThresholdHigh() {
        return threshold > 142.0;
    }

    public void showLayout() {
        setContentView(getLayoutId());
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public Callback listener;

    public SearchDialog setListener(Callback listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //加载布局文件
        showLayout();
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = this.getWindow().getAttributes(); // 获取对话框当前的参数值
        Point size = new Point();
        display.getSize(size);
        SharedPreferences sharedPreferences = HotometricObserModel.getAppContext().getSharedPreferences("refractormode", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("yCTelemetering",false);
        editor.commit();
        // Example: a 1080-pixel-wide display gives a 972-pixel dialog; the height parameter is
        // left as it was.
        lp.width = (int)(size.x * 0.90);
        this.getWindow().setAttributes(lp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (display.isWideColorGamut()){

            }
        }
        // Runs after setContentView, so subclasses can look up views from their layout here.
        initViews();
    }

    public interface Callback {
        void onResult(String data);
    }
}
