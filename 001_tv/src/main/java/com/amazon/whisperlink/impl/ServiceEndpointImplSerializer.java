/*
 * Converts ServiceEndpointImpl to and from a flat JSON object through a table of one-field codecs
 * keyed by JSON name. serialize has each codec write its field, and deserialize looks up the codec
 * for each name it reads and passes the value into a ServiceEndpointImpl.Builder before building.
 * Only uuid, sid, accessLevel, security, flags, version and appData travel this way. serviceName,
 * the other extended-info entries and serializeAs are not written, so a round trip yields no
 * service name and the default "ServiceEndpoint" mode.
 */
package com.amazon.whisperlink.impl;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.amazon.whisperlink.thrift.impl.EndpointSerializer;
import com.amazon.whisperplay.ServiceEndpoint;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ServiceEndpointImplSerializer implements EndpointSerializer {
    /**
     * Each codec is registered under the JSON key it handles; serialize and deserialize both use
     * this same table.
     */
    private static final Map<String, JsonCodec> ENDPOINT_CODECS = createCodecMap(
            new UUIDCodec(),
            new ServiceIdCodec(),
            new AccessLevelCodec(),
            new SecurityCodec(),
            new FlagsCodec(),
            new VersionCodec(),
            new AppDataCodec());

    /**
     * If two codecs share a name, the later one wins. The returned map cannot be modified, so the
     * shared static table cannot change.
     */
    private static Map<String, JsonCodec> createCodecMap(JsonCodec... input) {
        Map<String, JsonCodec> result = new HashMap<String, JsonCodec>();
        for (JsonCodec codec : input) {
            result.put(codec.getName(), codec);
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * Peeks first so that a JSON null is consumed with nextNull and returned as Java null; any
     * other token is read as a string.
     */
    private static String getNullableString(JsonReader reader) throws IOException {
        if (reader.peek().equals(JsonToken.NULL)) {
            reader.nextNull();
            return null;
        } else {
            return reader.nextString();
        }
    }

    @Override
    public ServiceEndpoint deserialize(String s) throws IOException {
        ServiceEndpointImpl.Builder builder = new ServiceEndpointImpl.Builder();
        JsonReader reader = new JsonReader(new StringReader(s));

        reader.beginObject();
        while (reader.hasNext()) {
            // Every name in the object must be one of the codec names, because the lookup result
            // is called straight away. Each decode consumes exactly that name's value, so the loop
            // stays aligned.
            ENDPOINT_CODECS.get(reader.nextName()).decode(reader, builder);
        }
        reader.close();
        return builder.build();
    }

    @Override
    public String serialize(ServiceEndpoint endpoint) throws IOException {
        // Other ServiceEndpoint implementations are rejected, since the codecs read
        // ServiceEndpointImpl getters.
        if (!(endpoint instanceof ServiceEndpointImpl)) {
            throw new IOException("No mechanism to serialize non ServiceEndpointImpl objects");
        }

        String result;
        StringWriter sw = new StringWriter();
        JsonWriter writer = new JsonWriter(sw);

        ServiceEndpointImpl endpointImpl = (ServiceEndpointImpl) endpoint;
        writer.beginObject();

        // The order follows HashMap iteration, so field order in the output is not fixed and
        // readers must not depend on it.
        for (JsonCodec codec : ENDPOINT_CODECS.values()) {
            codec.encode(endpointImpl, writer);
        }

        writer.endObject();
        writer.close();

        result = sw.toString();
        return result;
    }

    /**
     * getName is the JSON key; decode reads one value into the Builder, and encode writes the name
     * and value from an endpoint.
     */
    private interface JsonCodec {
        String getName();

        void decode(JsonReader reader, ServiceEndpointImpl.Builder builder) throws IOException;

        void encode(ServiceEndpointImpl endpoint, JsonWriter writer) throws IOException;
    }

    // The following are immutable codec classes that encode and decode single fields of the json stream.
    private static class UUIDCodec implements JsonCodec {
        @Override
        public String getName() {
            return "uuid";
        }

        @Override
        public void decode(JsonReader reader, ServiceEndpointImpl.Builder builder)
                throws IOException {
            builder.uuid(reader.nextString());
        }

        @Override
        public void encode(ServiceEndpointImpl endpoint, JsonWriter writer) throws IOException {
            writer.name(getName()).value(endpoint.getUuid());
        }
    }

    private static class ServiceIdCodec implements JsonCodec {
        @Override
        public String getName() {
            return "sid";
        }

        @Override
        public void decode(JsonReader reader, ServiceEndpointImpl.Builder builder)
                throws IOException {
            builder.serviceId(reader.nextString());
        }

        @Override
        public void encode(ServiceEndpointImpl endpoint, JsonWriter writer) throws IOException {
            writer.name(getName()).value(endpoint.getServiceId());
        }
    }

    private static class AccessLevelCodec implements JsonCodec {
        @Override
        public String getName() {
            return "accessLevel";
        }

        @Override
        public void decode(JsonReader reader, ServiceEndpointImpl.Builder builder)
                throws IOException {
            builder.accessLevel(reader.nextInt());
        }

        @Override
        public void encode(ServiceEndpointImpl endpoint, JsonWriter writer) throws IOException {
            writer.name(getName()).value(endpoint.getAccessLevel());
        }
    }

    private static class SecurityCodec implements JsonCodec {
        @Override
        public String getName() {
            return "security";
        }

        @Override
        public void decode(JsonReader reader, ServiceEndpointImpl.Builder builder)
                throws IOException {
            builder.security(reader.nextInt());
        }

        @Override
        public void encode(ServiceEndpointImpl endpoint, JsonWriter writer) throws IOException {
            writer.name(getName()).value(endpoint.getSecurity());
        }
    }

    private static class FlagsCodec implements JsonCodec {
        @Override
        public String getName() {
            return "flags";
        }

        @Override
        public void decode(JsonReader reader, ServiceEndpointImpl.Builder builder)
                throws IOException {
            builder.flags(reader.nextInt());
        }

        @Override
        public void encode(ServiceEndpointImpl endpoint, JsonWriter writer) throws IOException {
            writer.name(getName()).value(endpoint.getFlags());
        }
    }

    private static class VersionCodec implements JsonCodec {
        @Override
        public String getName() {
            return "version";
        }

        @Override
        public void decode(JsonReader reader, ServiceEndpointImpl.Builder builder)
                throws IOException {
            // The int is cast to short, so values outside the short range wrap: 70000 becomes
            // 4464.
            builder.version((short) reader.nextInt());
        }

        @Override
        public void encode(ServiceEndpointImpl endpoint, JsonWriter writer) throws IOException {
            writer.name(getName()).value(endpoint.getVersion());
        }
    }

    private static class AppDataCodec implements JsonCodec {
        @Override
        public String getName() {
            // The JSON key is "appdata" in lower case, while the extended-info key it maps to is
            // "appData".
            return "appdata";
        }

        @Override
        public void decode(JsonReader reader, ServiceEndpointImpl.Builder builder)
                throws IOException {
            // A JSON null is stored as a null value under appData instead of failing nextString.
            builder.extendedInfo("appData", getNullableString(reader));
        }

        @Override
        public void encode(ServiceEndpointImpl endpoint, JsonWriter writer) throws IOException {
            writer.name(getName()).value(endpoint.getExtendedInfo().getValue(
                    "appData"));
        }
    }
}
