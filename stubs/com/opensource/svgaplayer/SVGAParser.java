/*
 * Reads only the zip form whose spec is the movie.spec JSON, and parses synchronously, so the
 * completion is called before decodeFromAssets returns; the SVGA library also reads movie.binary
 * and the zlib-compressed protobuf form, decodes on a background thread and answers on the main
 * thread.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the SVGA player library (com.opensource.svgaplayer, not on Maven Central). Reads an
 * .svga file of the zip form: a {@code movie.spec} JSON entry (movie.viewBox width/height, fps,
 * frames; images: key to file name; sprites: imageKey and one entry per frame with alpha, layout
 * {x,y,width,height} and transform {a,b,c,d,tx,ty}) and the PNG files it names.
 */
public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError(Exception e);
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Parses the asset file of that name and answers on the calling thread. */
    public void decodeFromAssets(String assetName, ParseCompletion completion) {
        SVGAVideoEntity entity;
        try (InputStream in = context.getAssets().open(assetName)) {
            entity = decode(in);
        } catch (Exception e) {
            completion.onError(e);
            return;
        }
        completion.onComplete(entity);
    }

    SVGAVideoEntity decode(InputStream input) throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        ZipInputStream zip = new ZipInputStream(input);
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            if (!entry.isDirectory()) {
                files.put(entry.getName(), readAll(zip));
            }
        }
        byte[] spec = files.get("movie.spec");
        if (spec == null) {
            throw new IOException("movie.spec missing");
        }
        JSONObject root = new JSONObject(new String(spec, "UTF-8"));
        JSONObject movie = root.getJSONObject("movie");
        JSONObject viewBox = movie.getJSONObject("viewBox");
        SVGAVideoEntity entity = new SVGAVideoEntity(
                new SVGARect(viewBox.getDouble("width"), viewBox.getDouble("height")),
                movie.optInt("fps", 20), movie.getInt("frames"));

        JSONObject images = root.optJSONObject("images");
        if (images != null) {
            Iterator<String> keys = images.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String name = images.getString(key);
                byte[] data = files.get(name);
                if (data == null) {
                    data = files.get(name + ".png");
                }
                if (data != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        entity.images.put(key, bitmap);
                    }
                }
            }
        }

        // Only images and their frame layout, alpha and transform are read; the shapes, masks and
        // audio the SVGA library also takes from a file are not.
        JSONArray sprites = root.optJSONArray("sprites");
        for (int i = 0; sprites != null && i < sprites.length(); i++) {
            JSONObject spriteJson = sprites.getJSONObject(i);
            SVGAVideoEntity.Sprite sprite = new SVGAVideoEntity.Sprite();
            sprite.imageKey = spriteJson.optString("imageKey");
            JSONArray frames = spriteJson.getJSONArray("frames");
            for (int f = 0; f < frames.length(); f++) {
                JSONObject frameJson = frames.getJSONObject(f);
                SVGAVideoEntity.Frame frame = new SVGAVideoEntity.Frame();
                frame.alpha = (float) frameJson.optDouble("alpha", 0);
                JSONObject layout = frameJson.optJSONObject("layout");
                if (layout != null) {
                    frame.x = (float) layout.optDouble("x", 0);
                    frame.y = (float) layout.optDouble("y", 0);
                    frame.width = (float) layout.optDouble("width", 0);
                    frame.height = (float) layout.optDouble("height", 0);
                }
                JSONObject t = frameJson.optJSONObject("transform");
                if (t != null) {
                    frame.transform = new Matrix();
                    frame.transform.setValues(new float[]{
                            (float) t.optDouble("a", 1), (float) t.optDouble("c", 0), (float) t.optDouble("tx", 0),
                            (float) t.optDouble("b", 0), (float) t.optDouble("d", 1), (float) t.optDouble("ty", 0),
                            0f, 0f, 1f});
                }
                sprite.frames.add(frame);
            }
            entity.sprites.add(sprite);
        }
        return entity;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
