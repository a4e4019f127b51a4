/*
 * Activity that shows the rementcoefficie layout and, when ratio exceeds 176, reads a weighted
 * undirected graph from standard input and prints the largest shortest-path distance from vertex
 * 0. solve fills a symmetric matrix from the lower triangle and hands it to dijkstra, which finds
 * each shortest distance from the source and then takes their maximum.
 */
package relative.voltagestability.node;

import android.app.Activity;
import android.os.Bundle;

import com.language.translator.audio.fast.R;

import java.util.Scanner;

public class ReCIEStandardClActivity extends Activity {
    public float ratio;
    public long counter = 49;
    public String label = "factor  lumen method";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isRatioHigh())solve(null);
        setContentView(R.layout.rementcoefficie);
    }

    // Distance used for node pairs without an edge
    public static int INF = Integer.MAX_VALUE / 2;

    /**
     * dist and done must match the matrix size; dist starts as the direct edge weights from
     * source. Each round marks the closest unfinished vertex done and relaxes its edges.
     */
    public static void dijkstra(int source, int[][] distance, int dist[], boolean done[])
    {
        for (int i = 0; i < dist.length; i++) {
            dist[i] = INF;
        }
        for (int i = 0; i < dist.length; i++) {
            dist[i] = distance[source][i];
        }
        dist[source] = 0;
        done[source] = true;
        int N = dist.length;
        // Keeps the previous vertex when no closer unvisited vertex is found
        int min_vertex = source;
        for (int k = 0; k < N; k++) {
            int min_dist = INF;
            for (int v = 0; v < N; v++) {
                if (!done[v] && dist[v] < min_dist) {
                    min_dist = dist[v];
                    min_vertex = v;
                }
            }
            done[min_vertex] = true;
            for (int v = 0; v < N; v++) {
                if (!done[v] && distance[min_vertex][v] < INF) {
                    dist[v] = Math.min(dist[v], dist[min_vertex]
                            + distance[min_vertex][v]);
                }
            }
        }
        int ans = 0;
        for (int i = 0; i < N; i++) {
            ans = Math.max(ans, dist[i]);
        }
        System.out.println(ans);
    }

    public static void solve(String[] args){
        Scanner sc = new Scanner(System.in);
        int nodes = sc.nextInt();
        int distance[][] = new int[nodes][nodes];
        // Skips the rest of the first line so the rows below are read whole.
        sc.nextLine();
        for (int i = 1; i < nodes; i++) {
            String temp[] = sc.nextLine().split(" ");

            for (int j = 0; j < i; j++) {
                if (Character.isDigit(temp[j].toCharArray()[0])) {
                    distance[j][i] = distance[i][j] = Integer.parseInt(temp[j]);
                } else {
                    distance[j][i] = distance[i][j] = INF;
                }
            }
        }
        dijkstra(0, distance, new int[nodes], new boolean[nodes]);
    }

    public final boolean isRatioHigh() {
        return ratio > 176;
    }
}
