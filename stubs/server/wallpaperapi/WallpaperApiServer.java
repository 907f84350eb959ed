package wallpaperapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the wallpaper API server that Config names, which can't be had here. It serves
 * the API of JOBS.md over plain HTTP on this machine, from a folder whose sub-folders are the
 * categories and whose image files are the images. Users, likes and downloads live in memory while
 * it runs. Answers are {"status": 1, "data": ...}, or status 0 with a message for an unknown user,
 * category or image.
 */
public class WallpaperApiServer {
    private static final String API = "/wallpaper/api/";
    private static final String IMAGES = "/image/upload/";

    private final HttpServer server;
    private final String host;
    /** category id to its name, and to its images in file-name order */
    private final Map<String, String> categoryNames = new LinkedHashMap<>();
    private final Map<String, List<Image>> categoryImages = new HashMap<>();
    /** image id, and "<category>/<file>" as in the image URL, to the image */
    private final Map<String, Image> imagesById = new HashMap<>();
    private final Map<String, Image> imagesByPath = new HashMap<>();
    /** user id to the ids of the images the user likes */
    private final Map<String, Set<String>> users = new LinkedHashMap<>();

    private static class Image {
        String id, name, path;
        File file;
        int downloads;
    }

    private static class Unknown extends Exception {
        Unknown(String message) {
            super(message);
        }
    }

    /** Serves the folder on the loopback address; port 0 takes a free port. */
    public WallpaperApiServer(File folder, int port) throws IOException {
        File[] categories = folder.listFiles(File::isDirectory);
        if (categories == null) {
            throw new IOException("not a folder: " + folder);
        }
        Arrays.sort(categories);
        for (File category : categories) {
            File[] files = category.listFiles((dir, name) -> name.matches("(?i).+\\.(png|jpe?g|gif|webp|bmp)"));
            Arrays.sort(files);
            String categoryId = String.valueOf(categoryNames.size() + 1);
            categoryNames.put(categoryId, category.getName());
            List<Image> images = new ArrayList<>();
            for (File file : files) {
                Image image = new Image();
                image.id = String.valueOf(imagesById.size() + 1);
                image.name = category.getName() + "/" + file.getName().replaceFirst("\\.[^.]+$", "");
                image.path = category.getName() + "/" + file.getName();
                image.file = file;
                images.add(image);
                imagesById.put(image.id, image);
                imagesByPath.put(image.path, image);
            }
            categoryImages.put(categoryId, images);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(API, this::api);
        server.createContext(IMAGES, this::image);
        server.start();
        host = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** The root URL that Config's "wallpaper.api.host" takes, with its trailing slash. */
    public String host() {
        return host;
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        try {
            JSONObject answer;
            try {
                Object data = answer(exchange.getRequestURI().getPath().substring(API.length()), params);
                if (data == null) {
                    send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                answer = new JSONObject().put("status", 1).put("data", data);
            } catch (Unknown e) {
                answer = new JSONObject().put("status", 0).put("data", e.getMessage());
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private Object answer(String endpoint, Map<String, String> params) throws Unknown, JSONException {
        switch (endpoint) {
            case "user":
                String userId = String.valueOf(users.size() + 1);
                users.put(userId, new LinkedHashSet<String>());
                return userId;
            case "categories":
                JSONArray categories = new JSONArray();
                for (Map.Entry<String, String> category : categoryNames.entrySet()) {
                    List<Image> images = categoryImages.get(category.getKey());
                    categories.put(new JSONObject().put("id", category.getKey()).put("name", category.getValue())
                            .put("image_url", images.isEmpty() ? "" : url(images.get(0))));
                }
                return categories;
            case "image": {
                Set<String> likes = user(params);
                List<Image> images = categoryImages.get(params.get("c_id"));
                if (images == null) {
                    throw new Unknown("Unknown category");
                }
                return describe(images, likes);
            }
            case "likes": {
                Set<String> likes = user(params);
                List<Image> images = new ArrayList<>();
                for (String id : likes) {
                    images.add(imagesById.get(id));
                }
                return describe(images, likes);
            }
            case "likesplus": {
                Set<String> likes = user(params);
                Image image = image(params.get("i_id"));
                if (likes.remove(image.id)) {
                    return "Deleted Successfully";
                }
                likes.add(image.id);
                return "Added Successfully";
            }
            case "downloadsplus":
                image(params.get("id")).downloads++;
                return "Download Added";
            default:
                return null;
        }
    }

    private Set<String> user(Map<String, String> params) throws Unknown {
        Set<String> likes = users.get(params.get("u_id"));
        if (likes == null) {
            throw new Unknown("Unknown user");
        }
        return likes;
    }

    private Image image(String id) throws Unknown {
        Image image = imagesById.get(id);
        if (image == null) {
            throw new Unknown("Unknown image");
        }
        return image;
    }

    private JSONArray describe(List<Image> images, Set<String> likedByUser) throws JSONException {
        JSONArray array = new JSONArray();
        for (Image image : images) {
            int likes = 0;
            for (Set<String> userLikes : users.values()) {
                likes += userLikes.contains(image.id) ? 1 : 0;
            }
            array.put(new JSONObject().put("id", image.id).put("name", image.name).put("image_url", url(image))
                    .put("likes", likes).put("downloads", image.downloads)
                    .put("status", likedByUser.contains(image.id) ? "1" : "0"));
        }
        return array;
    }

    private String url(Image image) {
        return host + IMAGES.substring(1) + "v1/" + image.path;
    }

    /** GET of an image URL, with or without a transformation segment before "v1/". */
    private void image(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int v1 = path.indexOf("/v1/");
        Image image = v1 < 0 ? null : imagesByPath.get(path.substring(v1 + 4));
        if (image == null) {
            send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = Files.probeContentType(image.file.toPath());
            send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(image.file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
