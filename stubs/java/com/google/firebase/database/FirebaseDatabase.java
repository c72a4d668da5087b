// Stands in for the Firebase Realtime Database: one in-memory JSON tree per process (a new
// Application is a new process), started from database.json beside this class (server-side data).
package com.google.firebase.database;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The tree holds maps (String keys, never empty), String, Long, Double and Boolean; lists are
 * maps keyed "0", "1"... Writes copy the maps on their path, so a value once read never changes.
 */
public class FirebaseDatabase {

    private static final String TAG = "FirebaseDatabase";
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** POJOs to trees and back as Firebase maps them: public getters, setters and fields; enums by name. */
    static final ObjectMapper MAPPER = JsonMapper.builder()
            .disable(MapperFeature.USE_GETTERS_AS_SETTERS, MapperFeature.INFER_PROPERTY_MUTATORS)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .enable(DeserializationFeature.USE_LONG_FOR_INTS)
            .visibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.PUBLIC_ONLY)
            .annotationIntrospector(new JacksonAnnotationIntrospector() {
                @Override
                public boolean hasIgnoreMarker(AnnotatedMember member) {
                    // Parcelable.getStability() is a hidden platform method, not a property
                    return member.getDeclaringClass() == Parcelable.class || super.hasIgnoreMarker(member);
                }
            })
            .addHandler(new DeserializationProblemHandler() {
                @Override
                public boolean handleUnknownProperty(DeserializationContext context, JsonParser parser,
                                                     JsonDeserializer<?> deserializer, Object bean, String name) throws IOException {
                    Log.w(TAG, "No setter/field for " + name + " found on " + deserializer.handledType());
                    parser.skipChildren();
                    return true;
                }
            })
            .build();

    private boolean started;
    private Object application;
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private long lastPushTime;
    private final int[] lastPushRandom = new int[12];
    /** Paths the server's security rules refuse (see denyAccess). */
    private final List<String> deniedPaths = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * The path is not checked here, unlike Firebase, which throws a DatabaseException for a path
     * containing '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(join("", path));
    }

    /**
     * Makes the server refuse ("Permission denied") what a security rule on the path would: later
     * writes at, above or below it fail and change nothing; later reads at or below it are cancelled.
     */
    public synchronized void denyAccess(String path) {
        open();
        deniedPaths.add(join("", path));
    }

    synchronized boolean isDenied(String path, boolean write) {
        open();
        for (String denied : deniedPaths) {
            if (path.equals(denied) || path.startsWith(denied + "/")
                    || write && (path.isEmpty() || denied.startsWith(path + "/"))) {
                return true;
            }
        }
        return false;
    }

    /** Nothing is kept on disk here. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /** Starts the tree again from the seed, with no listeners, when the Application has changed. */
    private void open() {
        Object current = ActivityThread.currentApplication();
        if (started && current == application) {
            return;
        }
        started = true;
        application = current;
        registrations.clear();
        deniedPaths.clear();
        root = null;
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("database.json")) {
            if (in != null) {
                root = fromJson(MAPPER.readTree(in), System.currentTimeMillis());
            }
        } catch (IOException e) {
            throw new DatabaseException("Cannot read database.json", e);
        }
    }

    /** The value at the query's path; for equalTo, only the children that match. */
    synchronized Object read(Query query) {
        open();
        Object value = get(root, query.path);
        if (query.equalTo == null || !(value instanceof Map)) {
            return value;
        }
        Map<String, Object> matches = new HashMap<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
            if (query.equalTo.equals(get(child.getValue(), query.orderBy))) {
                matches.put(child.getKey(), child.getValue());
            }
        }
        return matches.isEmpty() ? null : matches;
    }

    /** Sets each path to its value (null deletes), then raises the events of every listener. */
    synchronized void write(Map<String, Object> values) {
        open();
        long now = System.currentTimeMillis();
        Map<String, Object> trees = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            trees.put(entry.getKey(), toTree(entry.getValue(), now));
        }
        for (String path : values.keySet()) {
            root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, trees.get(path));
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.fire();
        }
    }

    synchronized void listen(Query query, final ValueEventListener valueListener, final ChildEventListener childListener, boolean once) {
        if (isDenied(query.path, false)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (valueListener != null) {
                        valueListener.onCancelled(DatabaseError.DENIED);
                    } else {
                        childListener.onCancelled(DatabaseError.DENIED);
                    }
                }
            });
            return;
        }
        Registration registration = new Registration(query, valueListener, childListener);
        if (!once) {
            registrations.add(registration);
        }
        registration.fire();
    }

    synchronized void unlisten(String path, Object listener) {
        open();
        for (Iterator<Registration> i = registrations.iterator(); i.hasNext(); ) {
            Registration registration = i.next();
            if (registration.query.path.equals(path)
                    && (registration.valueListener == listener || registration.childListener == listener)) {
                registration.active = false;
                i.remove();
            }
        }
    }

    /** A Firebase-style key: 8 characters of time, then 12 random ones counted up within a millisecond. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = lastPushRandom.length - 1;
            while (lastPushRandom[i] == 63) {
                lastPushRandom[i--] = 0;
            }
            lastPushRandom[i]++;
        } else {
            for (int i = 0; i < lastPushRandom.length; i++) {
                lastPushRandom[i] = random.nextInt(64);
            }
        }
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
        }
        for (int i = 0; i < lastPushRandom.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        }
        return new String(key);
    }

    /** A listener with the value it was last told about; events are computed now, called later. */
    private final class Registration {

        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        boolean active = true;
        boolean fired;
        Object last;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        void fire() {
            final Object before = last;
            final Object now = read(query);
            if (fired && (before == null ? now == null : before.equals(now))) {
                return;
            }
            fired = true;
            last = now;
            final DatabaseReference ref = query.getRef();
            post(new Runnable() {
                @Override
                public void run() {
                    if (!active) {
                        return;
                    }
                    if (valueListener != null) {
                        valueListener.onDataChange(new DataSnapshot(ref, now, query.orderBy));
                        return;
                    }
                    // A child whose position changes under an ordered query gets at most
                    // onChildChanged here; onChildMoved is never called, unlike Firebase, which
                    // reports a reordering through onChildMoved.
                    Map<String, Object> old = children(before);
                    Map<String, Object> current = children(now);
                    for (String key : orderedKeys(old, query.orderBy)) {
                        if (active && !current.containsKey(key)) {
                            childListener.onChildRemoved(new DataSnapshot(ref.child(key), old.get(key), null));
                        }
                    }
                    String previous = null;
                    for (String key : orderedKeys(current, query.orderBy)) {
                        DataSnapshot snapshot = new DataSnapshot(ref.child(key), current.get(key), null);
                        if (active && !old.containsKey(key)) {
                            childListener.onChildAdded(snapshot, previous);
                        } else if (active && !old.get(key).equals(current.get(key))) {
                            childListener.onChildChanged(snapshot, previous);
                        }
                        previous = key;
                    }
                }
            });
        }
    }

    private static Map<String, Object> children(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object>emptyMap();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The path of child below path, without empty segments. */
    static String join(String path, String child) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : child.split("/")) {
            if (!segment.isEmpty()) {
                joined.append(joined.length() > 0 ? "/" : "").append(segment);
            }
        }
        return joined.toString();
    }

    static Object get(Object value, String path) {
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                value = value instanceof Map ? ((Map<String, Object>) value).get(segment) : null;
            }
        }
        return value;
    }

    /** A copy of node with the value at segments[i..]; empty maps vanish. */
    private static Object put(Object node, String[] segments, int i, Object value) {
        if (i == segments.length) {
            return value;
        }
        Map<String, Object> copy = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<String, Object>();
        Object child = put(copy.get(segments[i]), segments, i + 1, value);
        if (child == null) {
            copy.remove(segments[i]);
        } else {
            copy.put(segments[i], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    static Object toTree(Object value, long now) {
        try {
            return value == null ? null : fromJson(MAPPER.valueToTree(value), now);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Failed to convert " + value.getClass().getName(), e);
        }
    }

    private static Object fromJson(JsonNode node, long now) {
        if (node.isContainerNode()) {
            // The server timestamp placeholder takes this device's clock at the moment of the
            // write, unlike Firebase, where the server fills in its own time.
            if (node.size() == 1 && "timestamp".equals(node.path(".sv").textValue())) {
                return now;
            }
            Map<String, Object> map = new HashMap<>();
            if (node.isObject()) {
                for (Map.Entry<String, JsonNode> child : node.properties()) {
                    putChild(map, child.getKey(), fromJson(child.getValue(), now));
                }
            } else {
                for (int i = 0; i < node.size(); i++) {
                    putChild(map, String.valueOf(i), fromJson(node.get(i), now));
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (node.isIntegralNumber()) {
            return node.longValue();
        }
        if (node.isNumber()) {
            double number = node.doubleValue();
            return number == Math.rint(number) && Math.abs(number) < 1e15 ? (Object) (long) number : number;
        }
        if (node.isBoolean()) {
            return node.booleanValue();
        }
        return node.isNull() || node.isMissingNode() ? null : node.asText();
    }

    private static void putChild(Map<String, Object> map, String key, Object child) {
        if (child != null) {
            map.put(key, child);
        }
    }

    /** Maps whose keys are all indexes, with at most half missing, become Lists, as in Firebase. */
    static Object toPlain(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = (Map<String, Object>) value;
        int max = -1;
        for (String key : map.keySet()) {
            Integer index = index(key);
            if (index == null || index < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, index);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                list.set(index(entry.getKey()), toPlain(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> plain = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            plain.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return plain;
    }

    static <T> T convert(Object value, JavaType type) {
        try {
            return value == null ? null : MAPPER.<T>convertValue(toPlain(value), type);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Failed to convert a value to " + type, e);
        }
    }

    /** Keys in Firebase order (integer keys first, by number; then the rest as strings), or by a child's value first. */
    static List<String> orderedKeys(final Map<String, Object> children, final String orderBy) {
        List<String> keys = new ArrayList<>(children.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int order = orderBy == null ? 0 : compareValues(get(children.get(a), orderBy), get(children.get(b), orderBy));
                if (order != 0) {
                    return order;
                }
                Integer indexA = index(a);
                Integer indexB = index(b);
                if (indexA != null && indexB != null) {
                    return indexA.compareTo(indexB);
                }
                return indexA != null ? -1 : indexB != null ? 1 : a.compareTo(b);
            }
        });
        return keys;
    }

    /** null, false, true, numbers, strings, then objects, as Firebase orders child values. */
    private static int compareValues(Object a, Object b) {
        int order = Integer.compare(rank(a), rank(b));
        if (order != 0) {
            return order;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object value) {
        return value == null ? 0 : Boolean.FALSE.equals(value) ? 1 : Boolean.TRUE.equals(value) ? 2
                : value instanceof Number ? 3 : value instanceof String ? 4 : 5;
    }

    private static Integer index(String key) {
        try {
            Integer index = Integer.valueOf(key);
            return index.toString().equals(key) ? index : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
