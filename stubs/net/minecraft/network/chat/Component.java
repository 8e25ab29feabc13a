// Stand-in for Minecraft's Component: only what the canjuanzhi mod calls.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.ChatFormatting;

// One concrete class for Minecraft's Component / MutableComponent: a literal text or a
// translation key with arguments, plus a style. getString() resolves the key from the
// assets/<namespace>/lang/en_us.json files on the class path.
public class Component {
    private final String text;      // literal text, or null
    private final String key;       // translation key, or null
    private final Object[] args;
    private Style style = Style.f_131099_;

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    // translatable
    public static Component m_237115_(String key) { return new Component(null, key, new Object[0]); }

    // translatable with arguments (a Component argument shows as its getString())
    public static Component m_237110_(String key, Object... args) { return new Component(null, key, args); }

    // literal
    public static Component m_237113_(String text) { return new Component(text, null, new Object[0]); }

    // withStyle(ChatFormatting): sets the colour, returns this
    public Component m_130940_(ChatFormatting format) {
        style = style.apply(format);
        return this;
    }

    // setStyle, returns this
    public Component m_130948_(Style style) {
        this.style = style;
        return this;
    }

    // copy: same contents and style, changeable on its own
    public Component m_6881_() {
        Component c = new Component(text, key, args);
        c.style = style;
        return c;
    }

    // The plain text: the literal, or the translation with its arguments filled in.
    public String getString() {
        if (text != null) return text;
        return format(Lang.get(key), args);
    }

    // Fills %s (in order) and %1$s (by position); %% gives %. Anything else stays as it is.
    private static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char d = pattern.charAt(i + 1);
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(arg(args, next++));
                i++;
            } else {
                int j = i + 1;
                while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
                if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                    out.append(arg(args, Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                    i = j + 1;
                } else {
                    out.append(c);
                }
            }
        }
        return out.toString();
    }

    private static String arg(Object[] args, int i) {
        if (i < 0 || i >= args.length) return "";
        return args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
    }

    // The en_us translations of every namespace on the class path, loaded once.
    private static final class Lang {
        private static final Map<String, String> TABLE = load();

        static String get(String key) { return TABLE.getOrDefault(key, key); }

        private static Map<String, String> load() {
            Map<String, String> table = new HashMap<>();
            ClassLoader cl = Component.class.getClassLoader();
            try {
                for (String ns : namespaces(cl)) {
                    for (URL url : Collections.list(cl.getResources("assets/" + ns + "/lang/en_us.json"))) {
                        try (InputStream in = url.openStream()) {
                            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                            for (Map.Entry<String, JsonElement> e : json.entrySet()) table.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException("Reading lang files", e);
            }
            return table;
        }

        // The folder names under assets/ in every class path folder or jar.
        private static TreeSet<String> namespaces(ClassLoader cl) throws IOException {
            TreeSet<String> names = new TreeSet<>();
            for (URL url : Collections.list(cl.getResources("assets"))) {
                if ("file".equals(url.getProtocol())) {
                    try (Stream<Path> dirs = Files.list(Paths.get(url.toURI()))) {
                        dirs.filter(Files::isDirectory).forEach(p -> names.add(p.getFileName().toString()));
                    } catch (URISyntaxException e) {
                        throw new IOException(e);
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (var entry : Collections.list(jar.entries())) {
                        String[] parts = entry.getName().split("/");
                        if (parts.length >= 2 && parts[0].equals("assets") && !parts[1].isEmpty()) names.add(parts[1]);
                    }
                }
            }
            return names;
        }
    }
}
