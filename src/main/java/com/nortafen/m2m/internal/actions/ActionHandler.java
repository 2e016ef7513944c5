/*
 * Turns the actions in a server response into ActionHandler objects. Type.factory accepts an array
 * or a single object, factoryObject matches each "type" case-insensitively against the enum and
 * builds the handler through its (JSONObject) constructor, and unknown types are logged and
 * dropped. A handler is then given its ActionHandlerContext and run as a Runnable, or as a
 * Callable for executor APIs, which passes that context to handle.
 */
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.log.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An action the server asks for, built from its JSON by its "type"; runs as a Runnable or, for
 * invokeAll, as a Callable.
 */
public abstract class ActionHandler implements Runnable, Callable<Object> {

    protected final JSONObject config;
    /**
     * Set through setContext before the handler runs. run passes it to handle exactly as it is,
     * null if it was never set.
     */
    private ActionHandlerContext context;

    public ActionHandler(JSONObject config) {
        this.config = config;
    }

    protected abstract void handle(ActionHandlerContext context);

    /**
     * Lets a subclass refuse to run in a given context. The base class always allows it.
     */
    public boolean canRun(ActionHandlerContext context) {
        return true;
    }

    public JSONObject getConfig() {
        return config;
    }

    /**
     * Returns this so that building, setting the context and submitting can be chained.
     */
    public ActionHandler setContext(ActionHandlerContext context) {
        this.context = context;
        return this;
    }

    @Override
    public void run() {
        handle(context);
    }

    @Override
    public Object call() {
        // Returns null, so a Future from invokeAll carries only completion or failure.
        run();
        return null;
    }

    /**
     * The action types by their "type" name in the server's JSON.
     */
    public enum Type {
        AD_DEEPLINK("ad_deeplink", AdDeepLinkActionHandler.class),
        CONFIG("config", ConfigActionHandler.class),
        DECISION("decision", DecisionActionHandler.class),
        DECISION_INFO("decision_info", DecisionInfoActionHandler.class),
        DETECTION_NOTIFY("detection_notify", DetectionNotifyActionHandler.class),
        DISPLAY_INTERSTITIAL("display_interstitial", DisplayInterstitialActionHandler.class),
        LOCAL_PUSH("local_push", LocalPushActionHandler.class),
        PUBLISHER_LINK("pub_link", PublisherLinkActionHandler.class),
        PUBLISHER_PUSH("pub_push", PublisherPushActionHandler.class),
        QUEUE_INTERSTITIAL("queue_interstitial", QueueInterstitialActionHandler.class),
        SAT_CONFIG("sniff-and-tell", SATConfigActionHandler.class);

        /**
         * Matched against the action's "type" while ignoring case.
         */
        public final String jsonName;
        private final Class<? extends ActionHandler> handlerClass;

        Type(String jsonName, Class<? extends ActionHandler> handlerClass) {
            this.jsonName = jsonName;
            this.handlerClass = handlerClass;
        }

        /**
         * The handler for one action; null for a type this SDK does not know. An action without a
         * type, or one whose handler cannot be built, throws.
         */
        public static ActionHandler factoryObject(JSONObject json) throws ActionHandlerFactoryException {
            // A null object or a missing "type" key both give a null name and throw below.
            String name = json == null ? null : json.optString("type", null);
            if (name == null) {
                throw new ActionHandlerFactoryException("action without a type: " + json);
            }
            // Types are scanned in declaration order and the first match wins. "Decision" builds a
            // DecisionActionHandler, and "decision_info" matches only DECISION_INFO.
            for (Type type : values()) {
                if (type.jsonName.equalsIgnoreCase(name)) {
                    try {
                        // Every handler class needs a public constructor that takes a single
                        // JSONObject, or building it throws below.
                        return type.handlerClass.getConstructor(JSONObject.class).newInstance(json);
                    } catch (InvocationTargetException e) {
                        throw new ActionHandlerFactoryException("cannot build " + name, e.getCause());
                    } catch (ReflectiveOperationException e) {
                        // Covers a missing constructor, an abstract class or a constructor that
                        // cannot be reached.
                        throw new ActionHandlerFactoryException("cannot build " + name, e);
                    }
                }
            }
            Log.w("inmarket.ActionHandler", "unknown action type " + name);
            // Unknown types are not errors, so newer server actions are skipped rather than
            // failing the batch.
            return null;
        }

        /**
         * The handlers for a JSONArray of actions or a single JSONObject action; unknown types are
         * left out.
         */
        public static List<ActionHandler> factory(Object actions) throws ActionHandlerFactoryException {
            List<ActionHandler> handlers = new ArrayList<>();
            if (actions instanceof JSONArray) {
                JSONArray array = (JSONArray) actions;
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject gives null for an element that is not an object. factoryObject
                    // then throws, which fails the whole array.
                    ActionHandler handler = factoryObject(array.optJSONObject(i));
                    if (handler != null) {
                        handlers.add(handler);
                    }
                }
            } else if (actions instanceof JSONObject) {
                ActionHandler handler = factoryObject((JSONObject) actions);
                if (handler != null) {
                    handlers.add(handler);
                }
            }
            // Handlers keep the order of the array, minus unknown types.
            return handlers;
        }
    }
}
