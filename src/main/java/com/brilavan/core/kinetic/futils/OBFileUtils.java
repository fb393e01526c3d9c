/*
 * Builds a key-to-path mapping table from a classpath resource when the singleton is created, and
 * translates paths through it. getResourceFileData reads the resource and joins its lines with
 * "#". The constructor strips every space, splits on "#" and keeps each "key->value" entry.
 * getMappingPath then returns the mapped value, or the input when there is no entry. Instances
 * come from getInstance, which defers to SingletonParent, so the resource is read when the
 * constructor runs.
 */
package com.brilavan.core.kinetic.futils;

import android.content.Context;
import android.text.TextUtils;

import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.kinetic.api.CoreManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class OBFileUtils extends SingletonParent {

        public String resourceFileName = "000.txt";

        public HashMap<String, String> mappingTable = new HashMap<String, String>();

        public OBFileUtils() {
            String ret = getResourceFileData(resourceFileName, CoreManager.getInstance().getContext());
            // Every space is removed, including those inside keys and values, so "a -> b" becomes
            // the pair a/b; tabs are not removed.
            ret = ret.replaceAll(" ","");
            if (!TextUtils.isEmpty(ret)) {
                String lines[] = ret.trim().split("#");
                if (lines != null && lines.length > 0) {
                    for (String line : lines) {
                        if (!TextUtils.isEmpty(line)) {
                            String pair[] = line.split("->");
                            // An entry must split into exactly two parts: "a->b->c" gives three
                            // and is skipped, as is a line with no arrow; a repeated key keeps the
                            // value from the later line.
                            if (pair != null && pair.length == 2) {
                                mappingTable.put(pair[0], pair[1]);
                            }
                        }
                    }
                }
            }
        }

        public static OBFileUtils getInstance() {
            return (OBFileUtils) SingletonParent.getInstance(OBFileUtils.class);
        }

        /**
         * Returns "" when the context is null, when the resource is not found, or when reading
         * throws IOException, since mReturnData is only assigned after the loop finishes.
         */
        public static String getResourceFileData(String fileName, Context context) {
            String mReturnData = "";
            if (context == null)
                return mReturnData;
            // The resource is looked up through the class loader of the context's runtime class.
            InputStream input = context.getClass().getClassLoader().getResourceAsStream(fileName);
            if (input == null)
                return mReturnData;
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bf = new BufferedReader(new InputStreamReader(input));
            try {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                    // Lines are joined with "#", so a "#" inside a line also splits it into
                    // separate entries in the constructor.
                    stringBuilder.append("#");
                }
                // drop the trailing separator, if any line was read
                if (stringBuilder.length() > 0) {
                    stringBuilder.delete(stringBuilder.length() - 1,
                            stringBuilder.length());
                }
                mReturnData = stringBuilder.toString();
                bf.close();
            } catch (IOException e) {
            }
            return mReturnData;
        }

        public String getMappingPath(String path) {
            if (mappingTable.containsKey(path)) {
                return mappingTable.get(path);
            }
            // Unmapped paths pass through unchanged, so callers can always use the result in place
            // of the input.
            return path;
        }

}
