/*
 * Loads the bundled countrycodes raw resource as a JSON array and turns each element into a
 * Language. getJson reads the whole resource into one string, which languages then parses, and the
 * returned list keeps the file's order.
 */
package com.telvomex.core.sharing;

import android.content.Context;

import com.google.gson.Gson;
import com.telvomex.core.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageHelper
{
    public static ArrayList<Language> languages(Context context)
    {
        ArrayList<Language> list = new ArrayList<>();
        String json = getJson(context);
        JSONArray tmpJsonArray = null;

        try
        {
            tmpJsonArray = new JSONArray(json);

            for(int i = 0; i < tmpJsonArray.length(); ++i)
            {
                // An element that is not a JSON object throws ClassCastException, which this
                // method does not catch.
                JSONObject obj = (JSONObject) tmpJsonArray.get(i);
                Language language = new Gson().fromJson(obj.toString(), Language.class);
                list.add(language);
            }

        }
        catch (JSONException e)
        {
            // Malformed JSON leaves the list with whatever entries were added before the error,
            // possibly none.
            e.printStackTrace();
        }
        return list;
    }

    private static String getJson(Context context)
    {
        InputStream inputStream = context.getResources().openRawResource(R.raw.countrycodes);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];

        try
        {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;
            // Copies in chunks of up to 1024 chars until read returns -1 at end of stream.
            while ((n = reader.read(buffer)) != -1)
            {
                writer.write(buffer, 0, n);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            // After a read error the text read so far is still returned, and languages parses it.
            e.printStackTrace();
        }
        finally
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return writer.toString();

    }
}
