/*
 * Fills a grid with square video thumbnails. Tapping one shows a blocking progress dialog and
 * starts a background task that copies the video to a fixed file on external storage. If the copy
 * succeeds, the editor activity opens with that file's path under the "VideoPath" extra. The click
 * handler and the task share the dialog and the target path through adapter fields.
 */
package com.belrotor.videokitnew.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.activity.Slow_EditorActivity;
import com.belrotor.videokitnew.model.VideoModel;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class S_VideoAdapter extends GenericAdapter<VideoModel> {
    /**
     * Created on each tap and dismissed by the copy task when it finishes.
     */
    ProgressDialog progressDialog;
    /**
     * Destination of the copy, set in doInBackground and read in onPostExecute for the intent
     * extra.
     */
    String tempVideoPath;

    public S_VideoAdapter(Activity context, ArrayList<VideoModel> arrayList) {
        super(context, arrayList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; its holder travels in the
        // view's tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.myvideo_gridrow, null);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.image_view_image_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Width and height both use size from GenericAdapter, so every thumbnail is square.
        holder.imageView.getLayoutParams().width = size;
        holder.imageView.getLayoutParams().height = size;
        Glide.with(context).load(arrayList.get(position).path).placeholder(R.drawable.video_placeholder).into(holder.imageView);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Please wait. ");
                // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The path is read from the list at tap time and passed through the constructor;
                // execute takes no arguments.
                new copyVideoFile(arrayList.get(position).path).execute();
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        public ImageView imageView;
    }

    private class copyVideoFile extends AsyncTask<String, Void, Boolean> {
        String videoPath;

        public copyVideoFile(String videoPath) {
            this.videoPath = videoPath;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                FileInputStream inputStream = new FileInputStream(videoPath);
                // Removing an earlier copy means each tap leaves only the newest video at this
                // single fixed file.
                File defaultVideo = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoKit/Video/" + "defaultVideo" + ".mp4");
                if (defaultVideo.exists()) {
                    defaultVideo.delete();
                }
                tempVideoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoKit/Video/defaultVideo.mp4";
                FileOutputStream outputStream = new FileOutputStream(tempVideoPath);
                int read = 0;
                // Copies in 1 KB chunks; the loop ends when read returns -1 at end of stream.
                byte[] bytes = new byte[1024];
                while ((read = inputStream.read(bytes)) > 0) {
                    outputStream.write(bytes, 0, read);
                }
                inputStream.close();
                outputStream.close();
            } catch (Exception ex) {
                // A failed copy returns false, and the editor is not launched.
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            progressDialog.dismiss();
            // The dialog is dismissed above before this check, so it closes on both outcomes.
            if (!aBoolean) {
                Toast.makeText(context, "Video error", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(context, Slow_EditorActivity.class);
            intent.putExtra("VideoPath", tempVideoPath);
            context.startActivity(intent);
            // Applied right after startActivity so the editor slides in from the right.
            context.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
    }

}
