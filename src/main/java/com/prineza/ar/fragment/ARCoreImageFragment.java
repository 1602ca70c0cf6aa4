/*
 * A Sceneform AR fragment that sets up ARCore augmented-image tracking. setGraphicImages must
 * supply image file paths before the session is configured. getSessionConfiguration then builds
 * the image database from those files, or loads a prebuilt database from the app assets when the
 * list is empty. onAttach only shows a toast when the Android version or the OpenGL ES version is
 * too low. onCreateView hides the plane discovery UI and turns off plane rendering, because images
 * are tracked rather than planes.
 */
package com.prineza.ar.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.ar.core.AugmentedImageDatabase;
import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.google.ar.sceneform.ux.ArFragment;
import com.prineza.ar.R;
import com.prineza.ar.util.ToastUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ARCoreImageFragment extends ArFragment {
    public final static String TAG = "ARCoreImageFragment";
    // Relative path to the AugmentedImageDatabase within app assets.
    private static final String IMAGE_DATABASE = "images.imgdb";
    /**
     * Must be non-null by the time the session is configured, since initAugmentedImageDatabase
     * reads its size.
     */
    private ArrayList<String> graphicImages;
    private static final double MIN_OPENGL_VERSION = 3.0;

    public void setGraphicImages(ArrayList<String> graphicImages) {
        this.graphicImages = graphicImages;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            ToastUtils.showShort(context, getString(R.string.scene_form_sdk));
        }
        // The device reports a string such as "3.2", which is parsed as a double and compared with
        // 3.0.
        String openGlVersionString =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                        .getDeviceConfigurationInfo()
                        .getGlEsVersion();
        //OpenGL version is less than 3.0
        if (Double.parseDouble(openGlVersionString) < MIN_OPENGL_VERSION) {
            ToastUtils.showShort(context, getString(R.string.scene_form_open_gl_version));
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        //hide plane discovery controller and instructions
        getPlaneDiscoveryController().hide();
        getPlaneDiscoveryController().setInstructionView(null);

        getArSceneView().getPlaneRenderer().setEnabled(false);
        return view;
    }

    @Override
    protected Config getSessionConfiguration(Session session) {
        Config config = super.getSessionConfiguration(session);
        // A failed load only shows a toast; the config is still returned, without an augmented
        // image database set.
        if (!initAugmentedImageDatabase(config, session)) {
            ToastUtils.showShort(getActivity(), getString(R.string.image_database_open_error));
        }
        return config;
    }


    private boolean initAugmentedImageDatabase(Config config, Session session) {
        AugmentedImageDatabase augmentedImageDatabase;
        // Load a imgdb file.
        if (graphicImages.size() <= 0) {
            try (InputStream inputStream = getContext().getAssets().open(IMAGE_DATABASE)) {
                augmentedImageDatabase = AugmentedImageDatabase.deserialize(session, inputStream);
            } catch (IOException e) {
                // imgdb file error,or not available, return false
                return false;
            }
        } else {
            // build the database from the given image paths
            augmentedImageDatabase = new AugmentedImageDatabase(session);
            for (String path : graphicImages) {
                Bitmap bitmap = loadAugmentedImageBitmap(path);
                if (bitmap == null) {
                    // One image that cannot be read stops the whole build, and nothing is set on
                    // the config.
                    return false;
                }
                // The image name keeps the leading slash: "/sdcard/ar/cat.jpg" is added as
                // "/cat.jpg".
                augmentedImageDatabase.addImage(path.substring(path.lastIndexOf("/")), bitmap);
            }
        }
        config.setAugmentedImageDatabase(augmentedImageDatabase);
        return true;
    }

    // Load augmented image bitmap,if there are errors,return null
    private Bitmap loadAugmentedImageBitmap(String path) {
        // Load augmented image from file
        try (InputStream inputStream = new FileInputStream(path)) {
            // decodeStream returns null for a file that is not a decodable image; the caller
            // treats that like an I/O error, but no toast is shown.
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            // Only I/O failures, such as a missing file, show an error toast before returning
            // null.
            ToastUtils.showMError(getActivity(), e.getMessage());
            return null;
        }
    }
}
