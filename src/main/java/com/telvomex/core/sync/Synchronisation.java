/*
 * Downloads JSON feeds over HTTP on AsyncTask threads and either stores the parsed categories and
 * channels through the DAO session or hands parsed lists back through a callback. One shared
 * instance holds that callback, the current category id, the preferences and the lists of expected
 * and finished paths. Each public request sets the callback and starts a SyncTask tagged with a
 * DownloadType, and onPostExecute sends the downloaded bytes to the matching parser. The
 * default-channel sync runs only once the interval saved from the feed has passed since the last
 * timestamp. When every expected path has been processed, it saves a new timestamp and broadcasts
 * "synchronisationfinish". A task that finishes uses whichever callback was set last, whichever
 * request started it.
 */
package com.telvomex.core.sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.telvomex.core.constant.Constant;
import com.telvomex.core.models.Category;
import com.telvomex.core.models.Channel;
import com.telvomex.core.models.ChannelDao;
import com.telvomex.core.models.DaoSession;
import com.telvomex.core.models.PodcastCategory;
import com.telvomex.core.sharing.AESCrypt;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Synchronisation {

    /**
     * Overwritten by every public request and read when any task finishes.
     */
    private SynchronizationChannelInterface callbackInterface;
    /**
     * Assigned only in channelSynchronization, and parseChannelsJson reads it, so a CHANNELS parse
     * relies on that call having run first.
     */
    private SharedPreferences preference;
    /**
     * Category id of the latest channelSynchronization call; parseChannelsJson writes it onto
     * every channel it parses.
     */
    private Long cat_id;
    /**
     * Created on the first sharedInsance call and reused afterwards, so the lists and callback
     * below persist across requests.
     */
    private static Synchronisation sharedInstange;

    /**
     * Epoch seconds of the last completed default sync; zero makes isNeedSynchronisation return
     * true unless the saved interval is larger than the current epoch seconds.
     */
    private static String keyLastSynchronisation = "keyLastSynchronisation";
    /**
     * Minimum seconds between default syncs, copied from info.synctime of a decrypted payload;
     * while unset it reads as 0, so every check syncs.
     */
    private static String keySynchronisationInterval = "keySynchronisationInterval";

    /**
     * Holds info.fullScreenADMOB from a decrypted payload; it is written only in
     * configureFromBytes.
     */
    private static String keyADMOBSynchronisation = "keyADMOBSynchronisation";

    /**
     * Added to each podcast id in parsePodcasts, so for example id 345 is stored as 20000345.
     */
    private final Long PODCAST_VALUES = Long.valueOf(20000000);

    /**
     * Selects which branch of onPostExecute handles a task's bytes.
     */
    private enum DownloadType {
        SIMPLE,
        CATEGORY,
        CHANNELS,
        PODCAST,
        PODCAST_CHANNELS,
        PODCAST_MEDIAS,
    }

    /**
     * Gains every channel parsed from default-sync payloads; nothing in this class clears it.
     */
    private ArrayList arrayOfAllvideos = new ArrayList();
    /**
     * Paths whose SIMPLE task reached the end of configureFromBytes during the current sync.
     */
    private ArrayList<String> syncedEntries = new ArrayList();
    /**
     * Paths the current default sync waits for; isSyncAllPath checks syncedEntries against it.
     */
    private ArrayList<String> allEntries = new ArrayList();

    public static Synchronisation sharedInsance()
    {
        if(sharedInstange == null)
        {
            sharedInstange = new Synchronisation();
        }
        return sharedInstange;
    }

    /**
     * Starts one SIMPLE task per path plus one PODCAST task; the tasks finish in any order and
     * report back through configureFromBytes and the PODCAST branch.
     */
    public void synchronizeDefaultChannels(Context context, ArrayList<String> paths)
    {
        allEntries = paths;
        // When the interval has not passed, both lists become the same list, so isSyncAllPath
        // reports true and nothing is downloaded.
        if (!isNeedSynchronisation(context))
        {
            syncedEntries = paths;
            return;
        }

        // A new sync starts with no path synced, so the finish waits for every path again.
        syncedEntries = new ArrayList();
        // Runs before any task starts, so rows from the previous sync are gone before the new ones
        // arrive; favourite channels are written back inside removeDatabase.
        removeDatabase();

        for (String path : paths)
        {
            SyncTask task = new SyncTask();
            task.setDownloadType(DownloadType.SIMPLE);
            task.setContext(context);
            task.setPath(path);
            // Only this exact path name sets the world flag, which makes configureFromBytes offset
            // its channel ids.
            if (path.equals("World"))
            {
                task.setWorld(true);
            }
            String urlPath = "https://mediatv.example/jsons/" + path + "/general.json";
            task.execute(urlPath);
        }
        // The podcast task has no path and is not in allEntries, so it never affects when the
        // finish broadcast fires.
        SyncTask task = new SyncTask();
        task.setDownloadType(DownloadType.PODCAST);
        task.setContext(context);
        String urlPath = Constant.PODCAST_CATEGORY_URL;
        task.execute(urlPath);
    }

    /**
     * Reads feed.entry and builds one type 2 PodcastCategory per entry, taking the first image
     * label, im:id and summary label. A JSONException stops the loop, but the callback still gets
     * the entries parsed before it. For example, if the third entry lacks summary, the callback
     * gets two. A non-numeric im:id throws NumberFormatException instead, and the PODCAST_CHANNELS
     * branch then sends an empty list.
     */
    private void parsePodcastSubCategories(String jsonString)
    {
        ArrayList<PodcastCategory> podcastCategories = new ArrayList<PodcastCategory>();
        try
        {

            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject = jsonObject.getJSONObject("feed");
            JSONArray jsonArray = jsonObject.getJSONArray("entry");
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObjectSubEntery = jsonArray.getJSONObject(i);
                JSONObject jsonObjectName = jsonObjectSubEntery.getJSONObject("im:name");
                String name = jsonObjectName.getString("label");
                JSONArray jsonObjectImages = jsonObjectSubEntery.getJSONArray("im:image");
                JSONObject jsonObjectImage = jsonObjectImages.getJSONObject(0);
                String imageUrl = jsonObjectImage.getString("label");
                JSONObject jsonObjectId = jsonObjectSubEntery.getJSONObject("id");

                JSONObject jsonObjectAttributes = jsonObjectId.getJSONObject("attributes");
                String idString = jsonObjectAttributes.getString("im:id");

                JSONObject jsonObjectSummary = jsonObjectSubEntery.getJSONObject("summary");
                String description = jsonObjectSummary.getString("label");

                PodcastCategory podcastCategory = new PodcastCategory();
                podcastCategory.setImageUrl(imageUrl);
                Long id = Long.valueOf(idString);
                podcastCategory.setId(id);
                podcastCategory.setName(name);
                podcastCategory.setType(2);
                podcastCategory.setDescription(description);
                podcastCategories.add(podcastCategory);
            }

        } catch (JSONException e)
        {

        }
        if (callbackInterface != null)
        {
            callbackInterface.complete(podcastCategories);
        }
    }
    /**
     * Expects a top-level JSON array. Each element becomes a Channel whose priority is rank, whose
     * cat_id is fetch_id and whose id is shifted by PODCAST_VALUES. As above, a JSONException
     * leaves the callback with the channels built before the bad element.
     */
    private void parsePodcasts(String jsonString)
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        try
        {
            JSONArray jsonArray = new JSONArray(jsonString);
            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObjectPodcast = jsonArray.getJSONObject(i);
                Channel channel = new Channel();

                String title = jsonObjectPodcast.getString("title");
                channel.setName(title);

                int idInteger = jsonObjectPodcast.getInt("id");
                Long id = PODCAST_VALUES + Long.valueOf(idInteger);

                channel.setId(id);
                int rank = jsonObjectPodcast.getInt("rank");
                channel.setPriority(rank);
                long fetch_id = jsonObjectPodcast.getLong("fetch_id");

                channel.setCat_id(fetch_id);

                String media_url = jsonObjectPodcast.getString("media_url");
                channel.setUrlAddress(media_url);

                channel.setPlayerNumber(0);
                channel.setImagename("");
                channels.add(channel);
            }
        } catch (JSONException e)
        {

        }
        if (callbackInterface != null)
        {
            callbackInterface.complete(channels);
        }
    }

    /**
     * The root key "26" matches the id queried in Constant.PODCAST_CATEGORY_URL, so the two must
     * change together.
     */
    private void parsePodcastJson(String subCategoryJsonString)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(subCategoryJsonString);
            JSONObject jsonObjectSub = jsonObject.getJSONObject("26");
            parsePodcastSubgenres(jsonObjectSub);
        }
        catch (JSONException e)
        {

        }
    }

    /**
     * Stores the direct subgenres of a genre as PodcastCategory rows with type 1; deeper levels are
     * not read. If a JSONException occurs partway through, the insert never runs and nothing from
     * this call is stored.
     */
    private void parsePodcastSubgenres(JSONObject jsonObject)
    {
        JSONObject subgeners;
        try
        {
            if (!jsonObject.has("subgenres"))
            {
                return;
            }
            subgeners = jsonObject.getJSONObject("subgenres");
            // The keys are iterated in the JSON object's own order, and no priority is set here.
            Iterator key = subgeners.keys();
            DaoSession daoSession = DB.sharedInsance().getDaoSession();
            ArrayList<PodcastCategory> podcastCategories = new ArrayList<PodcastCategory>();

            while (key.hasNext())
            {
                String stringKey = (String) key.next();
                JSONObject genre = subgeners.getJSONObject(stringKey);
                String name = genre.getString("name");
                String idString = genre.getString("id");
                String url = genre.getString("url");

                PodcastCategory podcastCategory = new PodcastCategory();
                podcastCategory.setImageUrl(url);
                // A non-numeric id throws NumberFormatException, which this catch does not take;
                // it reaches the PODCAST branch, so the podcastFinish broadcast is skipped.
                Long id = Long.valueOf(idString);
                podcastCategory.setId(id);
                podcastCategory.setName(name);
                podcastCategory.setType(1);
                podcastCategories.add(podcastCategory);
            }
            daoSession.getPodcastCategoryDao().insertOrReplaceInTx(podcastCategories);
        }
        catch (JSONException e)
        {

        }
    }

    /**
     * The task gets no context, which the CHANNELS branch does not use. The preferences must be
     * set here because parseChannelsJson reads them.
     */
    public void channelSynchronization(Long cat_id, SynchronizationChannelInterface callback, Context context)
    {
        preference = PreferenceManager.getDefaultSharedPreferences(context);

        this.callbackInterface = callback;
        this.cat_id = cat_id;
        SyncTask task = new SyncTask();
        task.setDownloadType(DownloadType.CHANNELS);
        String path = "https://media.example/api/category/v1/tree/" + cat_id;
        task.execute(path);
    }

    /**
     * The downloaded tree is parsed by parseCategoriesJson, which stores it and calls the callback
     * with the subcategories.
     */
    public void categorySynchronization(SynchronizationChannelInterface callback, int limit)
    {
        this.callbackInterface = callback;
        SyncTask task = new SyncTask();
        task.setDownloadType(DownloadType.CATEGORY);
        String path = "https://media.example/api/categories/v1/tree";
        task.execute(path);
    }

    public void podCastCategorySynchronisation(SynchronizationChannelInterface callback, String countryName, Long categoryId)
    {
        this.callbackInterface = callback;
        // The format string receives the country name first and the category id second.
        String path =  String.format(Constant.PODCAST_SUBCATEGORY_URL,countryName, categoryId);
        SyncTask task = new SyncTask();
        task.setDownloadType(DownloadType.PODCAST_CHANNELS);
        task.execute(path);
    }

    /**
     * The result is parsed by parsePodcasts into Channel objects, or an empty list if the download
     * or parse throws.
     */
    public void podcastMedias(Long podcastId, SynchronizationChannelInterface callback)
    {
        this.callbackInterface = callback;
        String path = "https://media.example/api/podcast/get?id=" + podcastId;
        SyncTask task = new SyncTask();
        task.setDownloadType(DownloadType.PODCAST_MEDIAS);
        task.execute(path);
    }

    private class SyncTask extends AsyncTask<String, Void, byte[]>
    {
        private Context context;
        private String path;
        /**
         * Only SIMPLE tasks for the "World" path set this, so every other task keeps false.
         */
        private Boolean isWorld = false;
        private DownloadType downloadType;

        public void setContext(Context context)
        {
            this.context = context;
        }

        public void setWorld(Boolean world)
        {
            isWorld = world;
        }

        public void setPath(String path)
        {
            this.path = path;
        }

        public void setDownloadType(DownloadType downloadType)
        {
            this.downloadType = downloadType;
        }

        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        /**
         * Returns the full body only for HTTP 200; any other status, or any exception while
         * connecting or reading, returns null. The body is read one byte at a time into memory.
         */
        protected byte[] doInBackground(String... params)
        {
            byte[] result = null;
            String urlPath = params[0];
            HttpURLConnection urlConnection = null;
            try
            {
                URL url = new URL(urlPath);
                urlConnection = (HttpURLConnection) url.openConnection();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    InputStream in = urlConnection.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int ch;
                    while ((ch = in.read()) != -1)
                    {
                        bos.write(ch);
                    }
                    result = bos.toByteArray();
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                if (urlConnection != null)
                {
                    urlConnection.disconnect();
                }
            }
            return result;
        }

        /**
         * As AsyncTask's post-execute step this runs on the main thread, so the parsing and DAO
         * writes below happen there.
         */
        protected void onPostExecute(byte[] result)
        {
            super.onPostExecute(result);

            // A null result reaches the CATEGORY, CHANNELS, PODCAST, PODCAST_CHANNELS and
            // PODCAST_MEDIAS branches as a NullPointerException from new String(...). The catch
            // prints it; CHANNELS and the two podcast lists still call back, with nothing new, so
            // the caller stops waiting.
            switch(downloadType)
            {
                case SIMPLE:
                {
                    configureFromBytes(result);
                    break;
                }
                case CATEGORY:
                {
                    try
                    {
                        // A failure in this branch only prints the stack trace; the callback is
                        // not called.
                        DaoSession daoSession = DB.sharedInsance().getDaoSession();
                        String jsonString = new String(result, "UTF-8");
                        JSONArray jsonArray = new JSONArray(jsonString);
                        parseCategoriesJson(jsonArray,daoSession);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                }
                case CHANNELS:
                {
                    DaoSession daoSession = DB.sharedInsance().getDaoSession();
                    try
                    {
                        String jsonString = new String(result, "UTF-8");
                        JSONArray jsonArray = new JSONArray(jsonString);
                        parseChannelsJson(jsonArray, daoSession);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // A failed download or parse still ends the wait with what is stored.
                        callbackInterface.complete(null);
                    }
                    break;
                }
                case PODCAST:
                {
                    try
                    {
                        String jsonString = new String(result, "UTF-8");
                        parsePodcastJson(jsonString);
                        // Sent even when parsePodcastJson swallowed a JSONException, but not when
                        // the exception reaches this catch.
                        Intent intent = new Intent("podcastFinish");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                }
                case PODCAST_CHANNELS:
                {
                    try
                    {
                        String jsonString = new String(result, "UTF-8");
                        parsePodcastSubCategories(jsonString);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Gives the caller an empty list so it is not left waiting.
                        callbackInterface.complete(new ArrayList<PodcastCategory>());
                    }
                    break;
                }
                case PODCAST_MEDIAS:
                {
                    try
                    {
                        String jsonString = new String(result, "UTF-8");
                        parsePodcasts(jsonString);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        // Gives the caller an empty list on a failed download or a
                        // NumberFormatException.
                        callbackInterface.complete(new ArrayList<Channel>());
                    }
                    break;
                }
                default:
                {

                }
            }
        }

        /**
         * Decrypts a payload, stores the categories whose tv_content_type is 1 with their
         * channels, saves the interval settings from info and starts tasks for any extra URLs. It
         * then marks this task's path as synced and, once all paths are done, saves the timestamp
         * and broadcasts.
         */
        private void configureFromBytes(byte[] byteArray)
        {
            // Empty or failed downloads return here, before path is added to syncedEntries. In
            // that case the finish broadcast and the timestamp are not reached by this sync.
            if (byteArray == null|| byteArray.length == 0)
            {
                return;
            }
            DaoSession daoSession = DB.sharedInsance().getDaoSession();

            JSONObject extensionjson = null;
            AESCrypt crypt = null;
            try
            {
                // If the cipher cannot be built, crypt stays null. The decrypt call then throws
                // inside its own catch and leaves configurationString null, so parsing fails and
                // control jumps to marking the path synced.
                crypt = new AESCrypt("AES_KEY_16_CHARS");
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                String configurationString = null;
                try
                {
                    configurationString = crypt.decrypt(byteArray);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

                JSONObject json = new JSONObject(configurationString);

                JSONObject jsonChannels = json.getJSONObject("categories");
                Iterator iteratorChannels = jsonChannels.keys();
                while (iteratorChannels.hasNext()) {

                    String key = (String) iteratorChannels.next();

                    JSONObject categoryJson = jsonChannels.getJSONObject(key);

                    // Scans the keys rather than reading the field directly. A category is kept
                    // only when tv_content_type is present and equals 1. A non-numeric value
                    // throws and ends the whole loop in the outer catch.
                    Iterator categoryKeys = categoryJson.keys();
                    Boolean isCategoryContainsVideojson = false;
                    while (categoryKeys.hasNext()) {
                        String categoryKey = (String) categoryKeys.next();
                        if (categoryKey.equals("tv_content_type") && categoryJson.getInt("tv_content_type") == 1) {
                            isCategoryContainsVideojson = true;
                            break;
                        }
                    }

                    if (!isCategoryContainsVideojson)
                    {
                        continue;
                    }


                    Gson gson = new Gson();
                    Category category = gson.fromJson(categoryJson.toString(), Category.class);
                    // Type -10 keeps these rows apart from the -1 main categories and the
                    // index-typed subcategories that parseCategoriesJson writes.
                    category.setType(-10);
                    category.setIsWorld(isWorld);

                    JSONArray channelsArray =  categoryJson.getJSONArray("items");
                    ArrayList<Channel> arrayOfChannels = new ArrayList<Channel>();
                    for (int i = 0; i < channelsArray.length(); i++) {
                        JSONObject channelJson = channelsArray.getJSONObject(i);
                        Channel channel = gson.fromJson(channelJson.toString(), Channel.class);
                        channel.setPlayerNumber(1);

                        // World channels get an offset so their ids do not clash with other channels
                        if (isWorld && channel.getId() != null)
                        {
                            Long worldID = Long.valueOf(100000000);
                            Long id = channel.getId() + worldID;
                            channel.setId(id);
                        }

                        // The category takes the cat_id of each channel in turn, so the last
                        // channel's value wins. With an empty items array, it keeps the id Gson
                        // read.
                        category.setId(channel.getCat_id());
                        arrayOfChannels.add(channel);
                        arrayOfAllvideos.add(channel);

                    }

                    // Each category's writes fail independently. Because the category uses insert
                    // rather than replace, a category id already stored throws here and is
                    // skipped.
                    try {
                        daoSession.getChannelDao().insertOrReplaceInTx(arrayOfChannels);
                    } catch (Exception e) {
                    }

                    try {
                        daoSession.getCategoryDao().insert(category);
                    } catch (Exception e) {
                    }
                }

                if (json.has("externaljsons"))
                {
                    extensionjson = json.getJSONObject("externaljsons");
                }

                // Read after the category loop, so a payload without info still has its categories
                // stored but saves no interval.
                JSONObject jsonInfo = json.getJSONObject("info");
                int synctime = jsonInfo.getInt("synctime");
                int fullScreenCount = jsonInfo.getInt("fullScreenADMOB");

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The int values are widened to long, so isNeedSynchronisation and other readers
                // must use getLong.
                preferences.edit().putLong(keySynchronisationInterval, synctime).apply();
                preferences.edit().putLong(keyADMOBSynchronisation, fullScreenCount).apply();

                if (extensionjson != null)
                {
                    JSONArray urls = extensionjson.getJSONArray("urls");
                    for (int i = 0; i < urls.length(); i++) {
                        String urlPath = "https://mediatv.example" + urls.getString(i);
                        // These tasks get no path or world flag, so they add null to syncedEntries
                        // and their channel ids are not offset. Each one also re-runs the finish
                        // check, so the timestamp and broadcast can repeat after all paths are
                        // done.
                        SyncTask task = new SyncTask();
                        task.setDownloadType(DownloadType.SIMPLE);
                        task.setContext(context);
                        task.execute(urlPath);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached after parse errors too; only null or empty bytes return before this point.
            syncedEntries.add(path);
            if (isSyncAllPath())
            {
                SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
                // Stored in seconds to match the synctime interval that isNeedSynchronisation
                // compares against.
                long unixTime = System.currentTimeMillis() / 1000L;
                preference.edit().putLong(keyLastSynchronisation, unixTime).apply();

                Intent intent = new Intent("synchronisationfinish");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /**
     * True when allEntries is empty or every entry appears in syncedEntries; duplicates and extra
     * entries such as null do not matter.
     */
    private Boolean isSyncAllPath()
    {
        for (String str : allEntries)
        {
            if (!syncedEntries.contains(str))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Favourites are queried before the delete and inserted again afterwards. Categories are not
     * kept, so the following sync must store them again.
     */
    private void removeDatabase()
    {
        List<Channel> favorites = DB.sharedInsance().getDaoSession().getChannelDao().queryBuilder().where(ChannelDao.Properties.IsFavorite.eq(1)).list();

        DaoSession daoSession = DB.sharedInsance().getDaoSession();
        daoSession.getChannelDao().deleteAll();
        daoSession.getCategoryDao().deleteAll();

        daoSession.getChannelDao().insertOrReplaceInTx(favorites);
    }

    /**
     * For example, with a saved time of 1000 and an interval of 3600, at 4000 the difference of
     * 3000 returns false, and at 4600 it returns true. With nothing saved, both values are 0 and
     * it returns true.
     */
    public Boolean isNeedSynchronisation(Context context)
    {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        long savedTime = preference.getLong(keyLastSynchronisation, 0);
        long savedInterval = preference.getLong(keySynchronisationInterval, 0);
        long now = System.currentTimeMillis() / 1000L;
        long diff = now - savedTime;
        if (diff < savedInterval)
        {
            return false;
        }
        return true;
    }

    /**
     * Clears only the timestamp, so the next isNeedSynchronisation call syncs unless the saved
     * interval is larger than the current epoch seconds.
     */
    public void changeTimeTooZero(Context context)
    {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        preference.edit().putLong(keyLastSynchronisation, 0).apply();

    }

    /**
     * Builds channels that take cat_id from the field, their priority from the array index and the
     * first stream's URL, or "" when streams is empty. All of them are stored in one transaction
     * before the callback gets null. A missing id, name or image.thumb.url throws out to the
     * CHANNELS branch, which still calls back.
     */
    private void parseChannelsJson(JSONArray jsonArray, DaoSession daoSession)  throws JSONException
    {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        long lastID =0;

        for(int i=0 ;i < jsonArray.length();i++)
        {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Long id = jsonObject.getLong("id");
            String name = jsonObject.getString("name");
            JSONArray streams = (JSONArray) jsonObject.get("streams");
            JSONObject stream = null;
            try
            {
                stream = streams.getJSONObject(0);
            } catch (Exception e)
            {
                stream = null;
            }

            String url = stream != null ? (String) stream.get("stream"): "";


            String image = jsonObject.getJSONObject("image").getJSONObject("thumb").getString("url");
            Channel channel = new Channel();
            channel.setId(id);
            channel.setName(name);
            channel.setUrlAddress(url);
            channel.setCat_id(cat_id);
            channel.setImagename(image);
            channel.setPriority(i);
            channel.setPlayerNumber(0);
            // Reads the same stored value on every pass. For example, if idK is absent it is 1 and
            // becomes 2 after the loop; an empty array leaves lastID at 0 and stores 1.
            lastID = preference.getLong("idK", 1);
            channels.add(channel);
        }
        daoSession.getChannelDao().insertOrReplaceInTx(channels);
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong("idK", lastID + 1);
        editor.apply();
        callbackInterface.complete(null);
    }


    /**
     * Each top-level entry becomes a type -1 category whose identifier is its title and whose name
     * is its urlid. Its children become subcategories whose priority is their position and whose
     * type is the parent's index. For example, the children of the third entry get type 2. Only
     * the subcategories go to the callback.
     */
    private void parseCategoriesJson(JSONArray jsonArray, DaoSession daoSession) throws JSONException
    {
        ArrayList<Category> currentChoosedCategories = new ArrayList<>();
        ArrayList<Category> allMainCategories = new ArrayList<>();
        for(int i=0; i < jsonArray.length();i++)
        {

            JSONObject jsonObject = jsonArray.getJSONObject(i);

            Long cat_id = jsonObject.getLong("id");
            String title =jsonObject.getString("title");
            String identifer =jsonObject.getString("urlid");
            JSONArray jsonArraySubCategories = (JSONArray) jsonObject.get("children");
            Category category = new Category();
            category.setId(cat_id);
            category.setIdentifier(title);
            category.setType(-1);
            category.setName(identifer);
            allMainCategories.add(category);
            for(int j =0; j < jsonArraySubCategories.length();j++)
            {
                JSONObject jsonObject2 = jsonArraySubCategories.getJSONObject(j);
                long subCategoryId = jsonObject2.getLong("id");
                String subTitle = jsonObject2.getString("title");
                Category subCategory = new Category();
                subCategory.setId(subCategoryId);
                subCategory.setIdentifier(subTitle);
                subCategory.setPriority(j);
                subCategory.setType(i);
                currentChoosedCategories.add(subCategory);
            }
        }
        daoSession.getCategoryDao().insertOrReplaceInTx(allMainCategories);
        daoSession.getCategoryDao().insertOrReplaceInTx(currentChoosedCategories);
        callbackInterface.complete(currentChoosedCategories);
    }

    /**
     * Receives a list of categories or channels, or null after a channel request.
     */
    public interface SynchronizationChannelInterface
    {
       void complete (Object categories);
    }
}
