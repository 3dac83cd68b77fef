/*
 * Builds a greenDAO schema at version 151 for the package com.telvomex.core.models with five
 * entities (Channel, Category, PodcastCategory, Record and Stream), then writes the generated
 * entity and DAO sources under the JVM working directory. It runs as a standalone main method,
 * outside the app. The version number becomes the DAO master's schema version, so an existing
 * database goes through the onUpgrade path in UpgradeHelper when the number is raised and the
 * database is opened again.
 */
package com.telvomex.core.generator;

import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Schema;

public class Generator {

    public static void main(String args[]) {
        Schema schema = new Schema(151, "com.telvomex.core.models");

        Entity entity = schema.addEntity("Channel");

        // addIdProperty adds a Long primary key column named id, and every entity here starts with
        // one.
        entity.addIdProperty();
        entity.addStringProperty("name");
        entity.addLongProperty("cat_id");
        entity.addStringProperty("urlAddress");
        entity.addStringProperty("desc");
        entity.addStringProperty("imagename");
        entity.addIntProperty("isFavorite");
        entity.addIntProperty("playerNumber");
        entity.addIntProperty("priority");

        Entity categoryEntity = schema.addEntity("Category");
        categoryEntity.addIdProperty();
        categoryEntity.addStringProperty("identifier");
        categoryEntity.addLongProperty("imageName");
        categoryEntity.addIntProperty("isDefault");
        categoryEntity.addIntProperty("isOpen");
        categoryEntity.addIntProperty("isFavorite");
        categoryEntity.addStringProperty("name");
        categoryEntity.addIntProperty("priority");
        categoryEntity.addIntProperty("isRated");
        categoryEntity.addIntProperty("buyfromrate");
        categoryEntity.addBooleanProperty("isWorld");
        categoryEntity.addIntProperty("Type");
        categoryEntity.addIntProperty("metaType");
        categoryEntity.addLongProperty("parentId");
        categoryEntity.addStringProperty("desc");

        Entity podcastCategory = schema.addEntity("PodcastCategory");
        podcastCategory.addIdProperty();
        podcastCategory.addStringProperty("url");
        podcastCategory.addStringProperty("imageUrl");
        podcastCategory.addIntProperty("type");
        podcastCategory.addLongProperty("parentId");
        podcastCategory.addStringProperty("name");
        podcastCategory.addStringProperty("description");
        podcastCategory.addIntProperty("priroity");


        Entity recordEntity = schema.addEntity("Record");
        recordEntity.addIdProperty();
        recordEntity.addStringProperty("fileName");
        recordEntity.addStringProperty("filePath");
        recordEntity.addBooleanProperty("tunneling");

        recordEntity.addIntProperty("streamType");
        recordEntity.addIntProperty("sampleRateInHz");
        recordEntity.addIntProperty("channelConfig");
        recordEntity.addIntProperty("outputEncoding");
        recordEntity.addIntProperty("bufferSize");
        recordEntity.addIntProperty("audioSessionId");
        Entity streamEntity = schema.addEntity("Stream");
        streamEntity.addIdProperty();
        streamEntity.addStringProperty("url");

        // The output root is the directory the JVM was started from, so running it from elsewhere
        // writes the sources to a different place.
        String rootDir = System.getProperty("user.dir");

        try {

            // Any generation error is printed and swallowed, so main ends normally even if nothing
            // was written.
            new DaoGenerator().generateAll(schema, rootDir);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
