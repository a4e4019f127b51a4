/*
 * Serves as a home screen with three entry points: tapping the root view opens text translation,
 * the photo button picks a gallery image, and a third view opens IsualPerformancActivity. Before
 * Android 10 the image pick is gated on storage permissions, which are requested with code 2021;
 * the answer comes back through onRequestPermissionsResult and handlePermissionResult, which opens
 * the picker. A picked image returns under request code 3021 and is forwarded as the "photoUri"
 * extra to UlsePulseByPulsActivity. The class also holds a static Dijkstra shortest-path routine
 * whose helpers hand results back through shared static fields, so only one run can be in progress
 * at a time. Opening text translation and receiving a picked image each show the
 * overlay-permission check about one time in five.
 */
package renvirel.watertightluminaire.queue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.language.translator.audio.fast.R;

import java.util.Random;

import app.prompt.DialogHelper;

public class InProofingOrigiActivity extends AppCompatActivity {
    public FrameLayout detail;
    public long timeoutValue = 56;
    public int adThreshold = 78;
    public boolean hasOverlap;
    public static boolean extraFlag;
    /**
     * Half of Integer.MAX_VALUE marks a missing edge or an unreached node. Adding a distance to an
     * edge below this bound therefore stays under Integer.MAX_VALUE and does not overflow.
     */
    public static int infinityValue = Integer.MAX_VALUE / 2;

    /**
     * Fills result with shortest distances from the source node minIndex. matrix must be n by n,
     * where n is result.length, with infinityValue for a missing edge, and visited must hold at
     * least n entries, all false.
     */
    public static void runShortestPath(int minIndex, int[][] matrix, int[] result, boolean[] visited) {
        int n = result.length;
        for (int i = 0; i < n; i++) {
            setInfinity(result, i);
        }
        for (int i = 0; i < n; i++) {
            result[i] = matrix[minIndex][i];
        }
        dijkstraCore(result, minIndex, visited, matrix);
    }

    public boolean ready = false;
    public long pendingDelay = 14;
    public final String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * For each unvisited node j that has an edge from i, lowers result[j] to result[i] +
     * matrix[i][j] when that is shorter. Example: result[i]=4, matrix[i][j]=3 and result[j]=10
     * gives result[j]=7.
     */
    public static void relaxEdges(int n, boolean[] visited, int[][] matrix, int i, int[] result, int min) {
        for (int j = 0; j < n; j++) {
            if (!visited[j]) {
                if (matrix[i][j] < infinityValue) {
                    result[j] = Math.min(result[j], result[i] + matrix[i][j]);
                }
            }
        }
    }

    public static void setInfinity(int[] result, int i) {
        result[i] = infinityValue;
    }

    /**
     * Sets the source to distance 0, then n times picks the nearest unvisited node and relaxes its
     * outgoing edges. Finally it prints the largest distance, which is infinityValue if some node
     * stays unreachable.
     */
    public static void dijkstraCore(int[] result, int minIndex, boolean[] visited, int[][] matrix) {
        InProofingOrigiActivity.minIndex = minIndex;
        result[minIndex] = 0;
        visited[minIndex] = true;
        int n = result.length;
        for (int i = 0; i < n; i++) {
            // selectMinNode returns nothing; its choice comes back through the static fields
            // currentNode and minDistance, so they are read right after the call.
            selectMinNode(n, visited, result, infinityValue, InProofingOrigiActivity.minIndex);
            int min = minDistance;
            InProofingOrigiActivity.minIndex = currentNode;
            relaxEdges(n, visited, matrix, InProofingOrigiActivity.minIndex, result, min);
        }
        int max = 0;
        for (int i = 0; i < n; i++) {
            max = Math.max(max, result[i]);
        }
        System.out.println(max);
    }

    public static int minIndex;
    public static int currentNode;
    public static int minDistance;
    public static int candidateDistance;

    /**
     * Scans the unvisited nodes for a distance strictly below min. If none is found, currentNode
     * stays the passed minIndex, which is already visited, so setting its flag again changes
     * nothing.
     */
    public static void selectMinNode(int n, boolean[] visited, int[] result, int min, int minIndex) {
        currentNode = minIndex;
        minDistance = min;
        for (int i = 0; i < n; i++) {
            if (!visited[i]) {
                if (result[i] < minDistance) {
                    loadDistance(minDistance, result, i);
                    minDistance = candidateDistance;
                    currentNode = i;
                }
            }
        }
        visited[currentNode] = true;
    }

    public static void loadDistance(int min, int[] result, int i) {
        candidateDistance = min;
        candidateDistance = result[i];
    }

    /**
     * Request code 2021 is what onRequestPermissionsResult matches to pass the answer to
     * handlePermissionResult.
     */
    public void requestStoragePermissions() {
        //permission was not granted
        ActivityCompat.requestPermissions(
                this,
                PERMISSIONS_STORAGE,
                2021
        );
    }

    /**
     * translatePhotoButton and privacyPolicyView are dereferenced without a null check, so the
     * layout must contain both ids.
     */
    public void bindViews(View rootView) {
        View translatePhotoButton;
        translatePhotoButton = findViewById(R.id.crystallampligh);

        View privacyPolicyView;
        // hasOverlappingRendering is available from API 16 (JELLY_BEAN), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (translatePhotoButton != null) {
                hasOverlap = translatePhotoButton.hasOverlappingRendering();
            }
        }
        detail = findViewById(R.id.detail_dominant_view);
        privacyPolicyView = findViewById(R.id.in_wovenscrim);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTextTranslation();
            }
        });
        translatePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before Android 10 (Q) the gallery pick first checks storage permissions; from Q
                // onward the picker is started directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    pickImageIfPermitted();
                } else {
                    startImagePick();
                }
            }
        });
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(InProofingOrigiActivity.this, IsualPerformancActivity.class));
            }
        });
        detail.setVisibility(View.GONE);
    }

    public final void pickImageIfPermitted() {
        // Tests for "not denied" on both permissions; only then does it open the picker with 3021,
        // otherwise it requests them.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_DENIED)) {
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    3021);
        } else {
            requestStoragePermissions();
        }
    }

    public void openImagePicker() {
        startPickActivity(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    public void startPickActivity(Intent intent) {
        // Request code 3021 is what onActivityResult matches to recognise a picked image.
        startActivityForResult(intent,
                3021);
    }

    /**
     * permissions and grantResults are indexed in parallel. The first storage permission result
     * decides: the picker is opened once, or the permissions are asked for again once while the
     * user can still be asked.
     */
    public void handlePermissionResult(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];

            if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                    || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    // A denial re-requests the whole permissions array with the same code 2021,
                    // unless the user chose not to be asked again.
                    requestPermissions(permissions, 2021);
                }
                return;
            }
        }
    }

    public final boolean isFlagSet() {
        return extraFlag;
    }

    public final void startImagePick() {
        startPickActivity(new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    public void promptOverlayPermission() {
        DialogHelper.checkOverlayPermission(InProofingOrigiActivity.this);
    }

    public void maybePromptOverlayPermission() {
        Random random = new Random();
        // nextInt(100) yields 0 to 99; only 80 to 99 pass, so the overlay check runs on about 20%
        // of calls.
        int randomInt = random.nextInt(100);
        if (randomInt > 79) {
            promptOverlayPermission();
        }
    }

    public final void openTextTranslation() {
        maybePromptOverlayPermission();
        // The translation screen starts whether or not the overlay prompt was shown.
        startActivity(new Intent(this, IngSimulationOuActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isFlagSet()) {
            int minIndex = infinityValue;
            runShortestPath(minIndex, null, null, null);
        }
        // A cancelled or failed result stops here; only request 3021 that carries a data Uri is
        // forwarded.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 3021 &&
                data != null &&
                data.getData() != null) {
            // Uses the same one-in-five chance as maybePromptOverlayPermission.
            if (new Random().nextInt(100) > 79) {
                DialogHelper.checkOverlayPermission(InProofingOrigiActivity.this);
            }
            Uri imageUri =
                    data.getData();
            Intent intent = new Intent(this,
                    UlsePulseByPulsActivity.class);
            // The Uri is a Parcelable and is stored under the key "photoUri".
            intent.putExtra("photoUri", imageUri);
            startActivity(intent);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before any lookup, because findViewById, here and in bindViews,
        // searches this content view.
        setContentView(R.layout.at_degreesfreed);
        View rootView = findViewById(R.id.ublecolumntrans);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && rootView != null) {
            rootView.getFitsSystemWindows();
        }
        bindViews(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only code 2021 is handled here; any other request code goes to the superclass.
        if (requestCode == 2021) {
            handlePermissionResult(permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(
                    requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
