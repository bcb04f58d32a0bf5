/*
 * Stand-in for the offline module platform, which cannot be had here. A plain JDK HttpServer on
 * 127.0.0.1 that serves the requests of com.ixmeto.offlinemodule's OfflineModuleRepository and
 * DownloadTask from a folder of module sources (one sub-folder per module, default stubs/modules).
 * It zips each module itself and computes the zip's md5. The app reaches it through the prefs key
 * grape_setting.qt_module_url set to url() (a base URL ending in "/").
 *
 * A module folder holds the module's files and optionally module.json (not packed) with
 * {version, entryUrl, upgradeStrategy, changelog, ruleMap}; defaults: version "1.0.0", entryUrl
 * https://mpp.example/<moduleId>/index.html, strategy 0. resourceMap maps the entry url's folder +
 * each file's relative path to that path. The zip holds the files and mpp.manifest (the manifest
 * without md5 and downloadPath).
 *
 * GET offline/app/manifest?appId&appVersion
 *   -> {"code":0,"msg":"success","data":{"onlineEntries":{entryUrl: moduleId},"packageOrder":[moduleId]}}
 *      with every registered module, unavailable ones included.
 * GET offline/module/manifest?appId&appVersion&moduleId&env[&version]
 *   -> {"code":0,...,"data":{moduleId, env, version, entryUrl, md5, builtIn, downloadPath,
 *      upgradeStrategy, changelog, resourceMap, ruleMap}}: the current package, or with version the
 *      package of that version, current or published earlier (answered before the module's folder
 *      was re-pointed); {"code":4004,...} for a module not registered; {"code":4010,...} for one set
 *      unavailable, or a version it does not hold.
 * GET offline/module/package/<moduleId>/<env>/<md5>.zip -> the zip; 404 when that package is
 *   neither the current one nor one published earlier.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ModuleServer extends LoopbackServer {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NOT_REGISTERED = 4004;
    public static final int CODE_UNAVAILABLE = 4010;

    public static final String APP_MANIFEST_PATH = "/offline/app/manifest";
    public static final String MODULE_MANIFEST_PATH = "/offline/module/manifest";
    public static final String PACKAGE_PATH = "/offline/module/package/";

    /** The folder of sample modules, relative to the project root. */
    public static final String DEFAULT_MODULES_DIR = "stubs/modules";

    private static final String MODULE_CONFIG = "module.json";
    // A fixed entry time keeps the zip, and so its md5, the same for the same files.
    private static final long ENTRY_TIME = 1577836800000L;

    private final Map<String, File> modules = new LinkedHashMap<>();
    private final Set<String> unavailable = new HashSet<>();
    private final Set<String> corrupted = new HashSet<>();
    /** Each package answered so far, by moduleId/env/version. */
    private final Map<String, Package> published = new HashMap<>();

    private ModuleServer(HttpServer server) {
        super(server);
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with the modules of stubs/modules. */
    public static ModuleServer start(int port) throws IOException {
        return start(port, new File(DEFAULT_MODULES_DIR));
    }

    /** Starts on 127.0.0.1 with each sub-folder of modulesDir registered as a module, by name order. */
    public static ModuleServer start(int port, File modulesDir) throws IOException {
        HttpServer httpServer = bind(port);
        ModuleServer moduleServer = new ModuleServer(httpServer);
        File[] dirs = modulesDir.listFiles(File::isDirectory);
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File dir : dirs) {
                moduleServer.addModule(dir.getName(), dir);
            }
        }
        httpServer.createContext("/", moduleServer::handle);
        httpServer.start();
        return moduleServer;
    }

    /** Registers (or re-points) a module at its source folder; it is listed last in packageOrder. */
    public synchronized void addModule(String moduleId, File sourceDir) {
        modules.remove(moduleId);
        modules.put(moduleId, sourceDir);
    }

    /** Unregisters a module: it leaves the app manifest and its manifest answers "not registered". */
    public synchronized void removeModule(String moduleId) {
        modules.remove(moduleId);
        unavailable.remove(moduleId);
        corrupted.remove(moduleId);
    }

    /** An unavailable module stays listed in the app manifest, but its manifest answers "unavailable". */
    public synchronized void setUnavailable(String moduleId, boolean isUnavailable) {
        if (isUnavailable) {
            unavailable.add(moduleId);
        } else {
            unavailable.remove(moduleId);
        }
    }

    /** While set, the module's manifest gives an md5 that does not match its zip. */
    public synchronized void setCorruptMd5(String moduleId, boolean corrupt) {
        if (corrupt) {
            corrupted.add(moduleId);
        } else {
            corrupted.remove(moduleId);
        }
    }

    public synchronized List<String> moduleIds() {
        return new ArrayList<>(modules.keySet());
    }

    /** The md5 of the module's current zip for env, null for a module not registered. */
    public synchronized String md5(String moduleId, String env) throws IOException {
        File dir = modules.get(moduleId);
        return dir == null ? null : build(moduleId, env, dir).md5;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            if (APP_MANIFEST_PATH.equals(path)) {
                sendJson(exchange, answer(CODE_SUCCESS, "success", appManifest()));
            } else if (MODULE_MANIFEST_PATH.equals(path)) {
                String moduleId = queryParam(query, "moduleId");
                String env = queryParam(query, "env");
                if (moduleId == null || moduleId.isEmpty() || env == null || env.isEmpty()) {
                    send(exchange, 400, "text/plain", "moduleId and env needed".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                sendJson(exchange, moduleManifest(moduleId, env, queryParam(query, "version")));
            } else if (path.startsWith(PACKAGE_PATH) && path.endsWith(".zip")) {
                String[] parts = path.substring(PACKAGE_PATH.length(), path.length() - ".zip".length()).split("/");
                byte[] zip = parts.length == 3 ? packageBytes(parts[0], parts[1], parts[2]) : null;
                if (zip == null) {
                    send(exchange, 404, "text/plain", "no such package".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/zip", zip);
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized JsonObject appManifest() throws IOException {
        JsonObject onlineEntries = new JsonObject();
        JsonArray packageOrder = new JsonArray();
        for (Map.Entry<String, File> module : modules.entrySet()) {
            onlineEntries.addProperty(config(module.getKey(), module.getValue()).entryUrl, module.getKey());
            packageOrder.add(module.getKey());
        }
        JsonObject data = new JsonObject();
        data.add("onlineEntries", onlineEntries);
        data.add("packageOrder", packageOrder);
        return data;
    }

    private synchronized JsonObject moduleManifest(String moduleId, String env, String version) throws IOException {
        File dir = modules.get(moduleId);
        if (dir == null) {
            return answer(CODE_NOT_REGISTERED, "module " + moduleId + " not registered", null);
        }
        if (unavailable.contains(moduleId)) {
            return answer(CODE_UNAVAILABLE, "module " + moduleId + " unavailable", null);
        }
        Package pkg = build(moduleId, env, dir);
        String current = pkg.manifest.get("version").getAsString();
        published.put(moduleId + "/" + env + "/" + current, pkg);
        if (version != null && !version.isEmpty()) {
            pkg = published.get(moduleId + "/" + env + "/" + version);
            if (pkg == null) {
                return answer(CODE_UNAVAILABLE, "module " + moduleId + " has no version " + version, null);
            }
        }
        JsonObject data = pkg.manifest.deepCopy();
        data.addProperty("md5", corrupted.contains(moduleId) ? md5Hex(("corrupt" + pkg.md5).getBytes(StandardCharsets.UTF_8)) : pkg.md5);
        data.addProperty("downloadPath", url() + PACKAGE_PATH.substring(1) + moduleId + "/" + env + "/" + pkg.md5 + ".zip");
        return answer(CODE_SUCCESS, "success", data);
    }

    private synchronized byte[] packageBytes(String moduleId, String env, String md5) throws IOException {
        File dir = modules.get(moduleId);
        if (dir == null) {
            return null;
        }
        Package pkg = build(moduleId, env, dir);
        if (pkg.md5.equals(md5)) {
            return pkg.zip;
        }
        for (Map.Entry<String, Package> held : published.entrySet()) {
            if (held.getKey().startsWith(moduleId + "/" + env + "/") && held.getValue().md5.equals(md5)) {
                return held.getValue().zip;
            }
        }
        return null;
    }

    private static JsonObject answer(int code, String msg, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.add("data", data);
        return answer;
    }

    private static Package build(String moduleId, String env, File dir) throws IOException {
        Config config = config(moduleId, dir);
        String base = config.entryUrl.substring(0, config.entryUrl.lastIndexOf('/') + 1);
        TreeMap<String, File> files = new TreeMap<>();
        collect(dir, "", files);
        files.remove(MODULE_CONFIG);

        JsonObject resourceMap = new JsonObject();
        for (String relativePath : files.keySet()) {
            resourceMap.addProperty(base + relativePath, relativePath);
        }
        JsonObject manifest = new JsonObject();
        manifest.addProperty("moduleId", moduleId);
        manifest.addProperty("env", env);
        manifest.addProperty("version", config.version);
        manifest.addProperty("entryUrl", config.entryUrl);
        manifest.addProperty("builtIn", false);
        manifest.addProperty("upgradeStrategy", config.upgradeStrategy);
        manifest.addProperty("changelog", config.changelog);
        manifest.add("resourceMap", resourceMap);
        manifest.add("ruleMap", config.ruleMap);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, File> file : files.entrySet()) {
                putEntry(zip, file.getKey(), Files.readAllBytes(file.getValue().toPath()));
            }
            putEntry(zip, "mpp.manifest", manifest.toString().getBytes(StandardCharsets.UTF_8));
        }
        byte[] zipBytes = bytes.toByteArray();
        return new Package(manifest, zipBytes, md5Hex(zipBytes));
    }

    private static void putEntry(ZipOutputStream zip, String name, byte[] content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(ENTRY_TIME);
        zip.putNextEntry(entry);
        zip.write(content);
        zip.closeEntry();
    }

    private static void collect(File dir, String prefix, Map<String, File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, prefix + child.getName() + "/", files);
            } else {
                files.put(prefix + child.getName(), child);
            }
        }
    }

    private static Config config(String moduleId, File dir) throws IOException {
        Config config = new Config();
        config.entryUrl = "https://mpp.example/" + moduleId + "/index.html";
        File file = new File(dir, MODULE_CONFIG);
        if (file.isFile()) {
            JsonElement parsed = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (parsed.isJsonObject()) {
                JsonObject json = parsed.getAsJsonObject();
                if (json.has("version")) config.version = json.get("version").getAsString();
                if (json.has("entryUrl")) config.entryUrl = json.get("entryUrl").getAsString();
                if (json.has("upgradeStrategy")) config.upgradeStrategy = json.get("upgradeStrategy").getAsInt();
                if (json.has("changelog")) config.changelog = json.get("changelog").getAsString();
                if (json.has("ruleMap") && json.get("ruleMap").isJsonObject()) config.ruleMap = json.getAsJsonObject("ruleMap");
            }
        }
        return config;
    }

    private static String md5Hex(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final class Config {
        String version = "1.0.0";
        String entryUrl;
        int upgradeStrategy;
        String changelog = "";
        JsonObject ruleMap = new JsonObject();
    }

    private static final class Package {
        final JsonObject manifest;
        final byte[] zip;
        final String md5;

        Package(JsonObject manifest, byte[] zip, String md5) {
            this.manifest = manifest;
            this.zip = zip;
            this.md5 = md5;
        }
    }
}
