package me.Pelvivex.NetworkManagerBridge.utils.files;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A json file holding one object, read when constructed and written back after every change. The
 * folder and the file are created when missing.
 */
public class JSONFile {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final File file;
    private JsonObject jsonObject;

    public JSONFile(String parent, String fileName) {
        this.file = new File(parent, fileName);
        load();
    }

    private void load() {
        jsonObject = new JsonObject();
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
                return;
            }
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                JsonElement jsonElement = new JsonParser().parse(reader);
                if (jsonElement.isJsonObject()) {
                    jsonObject = jsonElement.getAsJsonObject();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void save() {
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(jsonObject, writer);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True when the file holds no keys, as a new or blank file does.
     */
    public boolean isEmpty() {
        return jsonObject.size() == 0;
    }

    public void setDefault(String key, String value) {
        jsonObject.addProperty(key, value);
        save();
    }

    /**
     * Appends the object to the array stored under key, creating the array if needed.
     */
    public void addValuesToList(String key, JsonObject value) {
        JsonArray array = jsonObject.has(key) && jsonObject.get(key).isJsonArray() ? jsonObject.getAsJsonArray(key) : new JsonArray();
        array.add(value);
        jsonObject.add(key, array);
        save();
    }

    /**
     * Reads the value under key as the given type, such as String or JsonArray; null when the key
     * is missing.
     */
    public <T> T getValue(String key, Class<T> type) {
        return GSON.fromJson(jsonObject.get(key), type);
    }
}
