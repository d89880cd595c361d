package com.fendevio.protocol;

import com.fendevio.core.Classes;
import com.fendevio.core.StringComparer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps each wire message type id to its implementation class. Ids are sparse, and an id not listed
 * here resolves to UNDEFINED rather than failing.
 */
public enum MessageType {
    // ===============================================
    // IMPORTANT, message type 30 is reserved for EXTENDED_MESSAGE_TYPE,
    //            so DO NOT add a 30 message!
    // ===============================================

    UNDEFINED(-1, null),
    NULL(0, NullMessage.class),
    DEVICE_INFORMATION(1, DeviceInformation.class),
    PROTOCOL_UPGRADE(2, ProtocolUpgrade.class),
    DEVICE_STATUS(4, DeviceStatus.class),
    SECURITY_EXCHANGE(5, SecurityExchange.class),
    PASSKEY_ENTRY(6, PasskeyEntry.class),
    SYNC_BEGIN(7, SyncBegin.class),
    SYNC_DATA(8, SyncData.class),
    SYNC_END(9, SyncEnd.class),
    STROKE_BEGIN(10, StrokeBegin.class),
    STROKE_END(11, StrokeEnd.class),
    LINE_PATH(12, LinePath.class),
    CURVE_PATH(13, CurvePath.class),
    CIRCLE_SHAPE(14, CircleShape.class),
    ELLIPSE_SHAPE(15, EllipseShape.class),
    SNAPSHOT(17, Snapshot.class),
    VIEWPORT(18, Viewport.class),
    DEVICE_SETTING(21, DeviceSetting.class),
    NEW_FIRMWARE_DATA(23, NewFirmwareData.class),
    NEW_FIRMWARE_METADATA(24, NewFirmwareMetadata.class),
    DIAGNOSTIC_DATA(25, DiagnosticData.class),
    DIAGNOSTIC_METADATA(26, DiagnosticMetadata.class),
    WORKSPACE(27, Workspace.class),
    CLOCK_CONFIGURATION(29, ClockConfiguration.class),
    DEVICE_RESET(31, DeviceReset.class);

    /**
     * registryNextMessageType never hands this id out, so user registrations cannot take it.
     */
    public static int EXTENDED_MESSAGE_TYPE = 30;

    private final int value;
    private final Class<? extends Message> implClass;
    /**
     * Both maps are filled once in the static block below and are only read after that, so lookups
     * take no lock.
     */
    private static Map<Integer, MessageType> typeByInt = null;
    private static Map<String, MessageType> typeByString = null;

    static {
        typeByInt = new HashMap<>();
        typeByString = new HashMap<>();

        for (MessageType mt : MessageType.values()) {
            // UNDEFINED has no implementation class, and shortClassName() would throw on it.
            // fromInt(-1) still yields UNDEFINED through nullSafeReturn.
            if (mt == UNDEFINED) {
                continue;
            }

            // register the short value and the enum name, the short class name
            // and the full class name. Note we map the names in uppercase and
            // make queries case-insensitive by using uppercase for the key
            // since the class names use camelcase
            typeByInt.put(mt.intValue(), mt);
            // Every key is stored in uppercase, e.g. "COM.FENDEVIO.PROTOCOL.NULLMESSAGE".
            // fromString only matches an uppercase query; valueOf uppercases with Locale.ROOT
            // before it looks up.
            final String enumName = mt.name().toUpperCase(Locale.ROOT);
            final String shortClassName = mt.shortClassName();
            final String fullClassName = mt.fullClassName();
            typeByString.put(enumName.toUpperCase(Locale.ROOT), mt);
            typeByString.put(shortClassName.toUpperCase(Locale.ROOT), mt);
            typeByString.put(fullClassName.toUpperCase(Locale.ROOT), mt);
        }
    }

    /**
     * Pairs a type id with whatever is known of its class: the Class itself, a loader, a name, or
     * several of these. clazz and loader may be null, and toClass works through them in that
     * order.
     */
    public static class MessageSubclass {
        public final int type;
        public final Class<? extends Message> clazz;
        public final ClassLoader loader;
        public final String name;

        /**
         * Create a MessageSubclass wrapper class for a message type id
         *
         * @param messageType the message type id
         * @param name the name of the class
         */
        public MessageSubclass(int messageType, String name) {
            type = messageType;
            this.name = name;
            loader = null;
            clazz = null;
        }

        /**
         * Create a MessageSubclass wrapper class for the given class. The
         * class loader and the name are taken from the class.
         *
         * @param messageType the message type id
         * @param messageClass the Message class to wrap
         */
        public MessageSubclass(int messageType, Class<? extends Message> messageClass) {
            type = messageType;
            clazz = messageClass;
            loader = messageClass.getClassLoader();
            name = messageClass.getName();
        }

        /**
         * Create a MessageSubclass wrapper class for the given class
         *
         * @param messageType the message type id
         * @param className the name of the message class
         * @param loader the ClassLoader for className
         */
        public MessageSubclass(int messageType, String className,
                ClassLoader loader) {
            type = messageType;
            this.name = className;
            this.loader = loader;
            clazz = null;
        }

        /**
         * Create a MessageSubclass wrapper class for the given class
         *
         * @param messageType a message type id
         * @param className the name of the Message to wrap
         * @param clazz the Class to wrap
         */
        public MessageSubclass(int messageType, String className, Class<? extends Message> clazz) {
            type = messageType;
            name = className;
            this.clazz = clazz;
            loader = clazz.getClassLoader();
        }

        /**
         * Create a MessageSubclass wrapper class for the given class
         *
         * @param messageType a message type id
         * @param className the name of the Message to wrap
         * @param loader the class loader
         * @param clazz the Class to wrap
         */
        public MessageSubclass(int messageType, String className,
                ClassLoader loader, Class<? extends Message> clazz) {
            type = messageType;
            name = className;
            this.loader = loader;
            this.clazz = clazz;
        }

        /**
         * Remove this MessageSubclass from the MessageType registry
         */
        public void unregister() {
            // Holds the registry lock so that the removal and the counter adjustment cannot
            // interleave with a registration.
            synchronized (registry) {
                registry.remove(type);
                if (registryMessageType == registryNextMessageType(type)) {
                    registryMessageType = type;
                }
                MessageHeader.clear(type);
            }
        }
    }

    /**
     * The user MessageType registry. This provides a mapping of message type
     * ids to a class name and a classloader for that class. The registry is
     * fully managed by the MessageType class. This map remains empty unless a
     * custom message is added.
     */
    private static HashMap<Integer, MessageSubclass> registry = new HashMap<>();

    /**
     * The next available userspace MessageType. Out of the gate, the lowest
     * value starts at 32.
     */
    private static int registryMessageType = 32;

    private MessageType(int value, Class<? extends Message> implClass) {
        this.value = value;
        this.implClass = implClass;
    }

    public int intValue() {
        return value;
    }

    /**
     * Exact, case-sensitive key match. A null or unknown string yields UNDEFINED, never null.
     */
    public static MessageType fromString(String string) {
        return nullSafeReturn(typeByString.get(string));
    }

    private static MessageType nullSafeReturn(MessageType t) {
        return (t == null) ? UNDEFINED : t;
    }

    /**
     * Covers only the ids declared in this enum. User-registered ids also yield UNDEFINED here.
     */
    public static MessageType fromInt(int messageType) {
        return nullSafeReturn(typeByInt.get(messageType));
    }

    /**
     * Resolution order: null gives -1 and a Number gives its intValue() unchecked. A numeric
     * string is truncated, e.g. "12.9" gives 12. Then come enum and class names, then the
     * UNKNOWN_MESSAGE_TYPE form, then registered class names. Anything else gives -1.
     */
    public static int valueOf(Object object) {
        if (object == null) {
            return -1;
        }

        if (object instanceof Number) {
            return ((Number) object).intValue();
        }

        // A negative numeric string such as "-5" keeps v below zero, so it falls through to the
        // name lookups and normally ends at -1.
        int v = -1;
        try {
            v = (int) Double.parseDouble(object.toString());
        } catch (NumberFormatException e) {
            // ignore;
        }
        if (v >= 0) {
            return v;
        }

        final String str = object.toString().toUpperCase(Locale.ROOT);
        final MessageType type = MessageType.fromString(str);
        if (type != MessageType.UNDEFINED) {
            return type.intValue();
        }
        final Matcher matcher = Pattern.compile("UNKNOWN_MESSAGE_TYPE_0X([0-9A-F]+)").matcher(str);
        if (matcher.matches()) {
            return Integer.parseInt(matcher.group(1), 16);
        }

        synchronized (registry) {
            for (MessageSubclass subclass : registry.values()) {
                // Registered names are full class names, compared here without regard to case.
                if (StringComparer.InvariantCultureIgnoreCase.compare(str, subclass.name) == 0) {
                    return subclass.type;
                }
            }
        }
        return -1;
    }

    private String shortClassName() {
        return implClass.getSimpleName();
    }

    private String fullClassName() {
        return implClass.getName();
    }

    /**
     * Built-in ids give the enum name and registered ids give the class name. Anything else uses
     * lowercase hex, e.g. 40 gives "UNKNOWN_MESSAGE_TYPE_0x28".
     */
    public static String toString(int messageType) {
        MessageType type = MessageType.fromInt(messageType);
        if (type != UNDEFINED) {
            return type.name().toUpperCase();
        }

        // false keeps unknown ids out of the generic Message wrapper, so they reach the UNKNOWN
        // format below.
        MessageSubclass subclass = MessageType.toMessageSubclass(messageType, false);
        if (subclass != null) {
            return subclass.name;
        }
        return String.format(Locale.ROOT, "UNKNOWN_MESSAGE_TYPE_0x%x", messageType);
    }

    /**
     * Passing null makes toClass fall back to the default class loader.
     */
    public static Class<? extends Message> toClass(int messageType) {
        return toClass(messageType, null);
    }

    // ====================================================================
    // Code below is for User Spaced MessageType registration
    // ====================================================================
    /**
     * Register a Message class in the user space. Register a message class in
     * space reserved for user-definable Message types. Find the next available
     * message type and use it for this registration.
     *
     * @param message the Message Class to add to the registry
     * @return a MessageSubclass created by the new registration
     */
    public static MessageSubclass registerMessageSubclass(Class<? extends Message> message) {
        // The id is read and the counter advanced under one lock, so other registrations and
        // unregistrations cannot run between the two steps.
        synchronized (registry) {
            int messageType = registryMessageType;
            registryMessageType = registryNextMessageType(registryMessageType);
            MessageSubclass mc = new MessageSubclass(messageType, message);
            registry.put(messageType, mc);
            return mc;
        }
    }

    // returns the next message type value not declared in this enum,
    // skipping EXTENDED_MESSAGE_TYPE
    private static int registryNextMessageType(int messageType) {
        // N.B. registry is synchronized before being called
        messageType++;
        if (messageType == MessageType.EXTENDED_MESSAGE_TYPE) {
            messageType++;
        }

        // After each step the check against 30 is repeated, because stepping past a declared id
        // can land on 30.
        while (fromInt(messageType) != UNDEFINED) {
            messageType++;
            if (messageType == MessageType.EXTENDED_MESSAGE_TYPE) {
                messageType++;
            }
        }
        return messageType;
    }

    // ====================================================================
    // Everything below is for class lookups based on message type id
    // ====================================================================
    /**
     * Return the MessageSubclass for this message type. This function bridges
     * the gap between classes directly accessible through this MessageType
     * object (types created at compile time) and those not accessible but
     * present in the user registry.
     *
     * @param messageType the message type id
     * @param generic whether to return a generic Message subclass when the
     * type is unknown
     * @return a Message subclass if it can be resolved, or null if not
     * available
     */
    public static MessageSubclass toMessageSubclass(int messageType, boolean generic) {
        // Enum ids are resolved before the registry, so a registry entry can never shadow a
        // built-in type. A fresh wrapper is built on every call.
        final MessageType mt = MessageType.fromInt(messageType);
        if (mt != MessageType.UNDEFINED) {
            return new MessageSubclass(messageType, mt.getImplementationClass());
        }

        synchronized (registry) {
            if (registry.containsKey(messageType)) {
                return registry.get(messageType);
            }
            // null is returned only when the id is neither built in nor registered and generic is
            // false.
            if (generic) {
                return getGenericMessageSubclass(messageType);
            }
        }
        return null;
    }

    public Class<? extends Message> getImplementationClass() {
        return implClass;
    }

    /**
     * Never returns null. The order is the wrapper's class, the wrapper's loader, the given or
     * default loader, Message's own loader, and finally Message.class itself.
     */
    public static Class<? extends Message> toClass(int messageType, ClassLoader classLoader) {
        MessageSubclass mc;

        mc = toMessageSubclass(messageType, /*generic*/ true);
        // Wrappers from the enum, from the generic fallback and from registerMessageSubclass all
        // carry a class, so they return here.
        if (mc.clazz != null) {
            return mc.clazz;
        }

        if (mc.loader != null) {
            // try the loader associated with the registration first
            // This is a loader for mc.name class, call loadClass(mc.name)
            try {
                return mc.loader.loadClass(mc.name).asSubclass(Message.class);
            } catch (Exception e) {
                // ignore. Try the next loader
            }
        }

        if (classLoader == null) {
            // No loader supplied. Fall back to the default classLoader
            classLoader = Classes.getDefaultClassLoader();
        }

        // resolve mc.name with the current default loader
        try {
            return classLoader.loadClass(mc.name).asSubclass(Message.class);
        } catch (Exception e) {
            // name can't be resolved with the passed in loader
        }

        // try mc.name with the class loader of the generic Message subclass
        try {
            // This is the last attempt with a loader. It uses the loader that loaded Message.
            return getGenericMessageSubclass(messageType).loader.loadClass(mc.name).asSubclass(Message.class);
        } catch (Exception e) {
            // fall back to Message
        }

        return Message.class;
    }

    /**
     * Returns a MessageSubclass object wrapping Message.class
     *
     * @param messageType the message type id
     * @return a Message subclass
     */
    public static MessageSubclass getGenericMessageSubclass(int messageType) {
        // Use Message's classloader and class name since generic
        // means we can't resolve the classname for this message type
        // by the normal process
        return new MessageSubclass(messageType, Message.class.getName(), 
                Message.class.getClassLoader(), Message.class);
    }
}
