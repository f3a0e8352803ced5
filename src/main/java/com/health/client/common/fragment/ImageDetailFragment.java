/*
 * Shows one image full screen and closes the hosting activity on tap. newInstance packs the string
 * and the isData flag into the fragment arguments. onCreateView inflates the layout, keeps the
 * image and progress views and wires up the tap. onViewCreated then reads the arguments and takes
 * one of three paths: nothing to show, Base64 decoded in place, or a Glide load with the progress
 * bar visible until Glide reports success or failure. onViewCreated depends on the views that
 * onCreateView found.
 */
package com.health.client.common.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.health.client.common.R;

/**
 * 图片浏览页(ImagePagerActivity)的一页：一张图片，点击关闭浏览页。The string is either where
 * the image is (an http URL or a local file path) or, with isData, the image itself as Base64
 * (an optional "data:image/...;base64," prefix is skipped).
 */
public class ImageDetailFragment extends Fragment {

    private static final String ARG_URL = "url";
    private static final String ARG_IS_DATA = "is_data";

    private ImageView mImageView;
    private ProgressBar mProgressBar;

    /**
     * The values go into the arguments bundle rather than into fields, so the framework restores
     * them when it recreates the fragment.
     */
    public static ImageDetailFragment newInstance(String url, boolean isData) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_IS_DATA, isData);
        ImageDetailFragment fragment = new ImageDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
        mImageView = (ImageView) view.findViewById(R.id.iv_image);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is null once the fragment is detached, so a late tap does nothing.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String url = args == null ? null : args.getString(ARG_URL);
        // Without arguments, isData is false and url is null, which takes the empty branch below.
        boolean isData = args != null && args.getBoolean(ARG_IS_DATA);
        if (TextUtils.isEmpty(url)) {
            mProgressBar.setVisibility(View.GONE);
        } else if (isData) {
            mProgressBar.setVisibility(View.GONE);
            // Decoding runs on the main thread, and a null result from decode clears the image
            // view.
            mImageView.setImageBitmap(decode(url));
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            Glide.with(this).load(url).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    mProgressBar.setVisibility(View.GONE);
                    // Returning false leaves Glide's own handling in place, so only the progress
                    // bar is changed here.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    mProgressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(mImageView);
        }
    }

    /**
     * Base64 image data to a bitmap; null when it is not valid Base64 or not an image.
     */
    private static Bitmap decode(String data) {
        // For "data:image/png;base64,..." the comma is at index 21 and decoding starts at 22.
        // Without the "data:" prefix, or with no comma, comma is -1 and the whole string is
        // decoded.
        int comma = data.startsWith("data:") ? data.indexOf(',') : -1;
        try {
            byte[] bytes = Base64.decode(data.substring(comma + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            // Base64.decode throws this on malformed input, while BitmapFactory returns null for
            // bytes that are not an image.
            return null;
        }
    }
}
