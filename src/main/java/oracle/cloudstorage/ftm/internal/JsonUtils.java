/*
 * Converts replication policy data between model objects and JSON text with the javax.json API.
 * One direction builds a request body from a container's policy config: the source region is
 * always written, while each of the three region lists is written only when it is non-null and
 * non-empty. The other direction reads server responses. A single container policy has three
 * region arrays that share one private helper, which appends into the model's lists; a domain
 * response holds a list of policies, each with nested replicas. The methods keep no state and need
 * no particular call order.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;

import oracle.cloudstorage.ftm.model.ContainerReplicationPolicy;
import oracle.cloudstorage.ftm.model.ContainerReplicationPolicyRequestConfig;
import oracle.cloudstorage.ftm.model.ReplicationPolicy;

public class JsonUtils {

    /**
     * Get the JSON string of a container's replication policy.
     * 
     * @param containerReplicationPolicyRequestConfig
     *            Request input.
     * @return The JSON string.
     */
    public static String getContainerReplicationPolicy(ContainerReplicationPolicyRequestConfig containerReplicationPolicyRequestConfig) {

        // A null config yields null rather than JSON text, so callers must be ready for a missing
        // request body.
        if (containerReplicationPolicyRequestConfig == null) {
            return null;
        }

        JsonObjectBuilder policyBuilder = Json.createObjectBuilder();

        // The source region is written as a nested object holding only its name, e.g.
        // {"sourceRegion":{"name":"a"}}. javax.json's add rejects a null value with a
        // NullPointerException, so the config must carry a source region.
        JsonObjectBuilder srcRegionsBuilder = Json.createObjectBuilder().add("name",
                containerReplicationPolicyRequestConfig.getSourceRegion());

        policyBuilder.add("sourceRegion", srcRegionsBuilder);

        // targets
        JsonArrayBuilder targetsBuilder = Json.createArrayBuilder();
        List<String> targetRegions = containerReplicationPolicyRequestConfig.getTargetRegions();
        // An empty or null list leaves the key out of the JSON altogether instead of writing an
        // empty array; e.g. target regions [b, c] give
        // "targetRegions":[{"name":"b"},{"name":"c"}].
        if (targetRegions != null && !targetRegions.isEmpty()) {
            for (String target : targetRegions) {
                targetsBuilder.add(Json.createObjectBuilder().add("name", target));
            }

            policyBuilder.add("targetRegions", targetsBuilder);
        }

        // externalSources
        JsonArrayBuilder extSrcUrlBuilder = Json.createArrayBuilder();
        List<String> extSrcRegionUrls = containerReplicationPolicyRequestConfig.getExternalSourceRegionUrls();
        if (extSrcRegionUrls != null && !extSrcRegionUrls.isEmpty()) {
            for (String srcUrl : extSrcRegionUrls) {
                // External sources are described by URL, not by name, so each entry becomes an
                // object with a single "url" member.
                extSrcUrlBuilder.add(Json.createObjectBuilder().add("url", srcUrl));
            }
            policyBuilder.add("externalSourceRegions", extSrcUrlBuilder);
        }

        // externalTargets
        JsonArrayBuilder extTargetUrlBuilder = Json.createArrayBuilder();
        List<String> extTargetRegionUrls = containerReplicationPolicyRequestConfig.getExternalTargetRegionUrls();
        if (extTargetRegionUrls != null && !extTargetRegionUrls.isEmpty()) {
            for (String targetUrl : extTargetRegionUrls) {
                extTargetUrlBuilder.add(Json.createObjectBuilder().add("url", targetUrl));
            }
            policyBuilder.add("externalTargetRegions", extTargetUrlBuilder);
        }

        // build() turns the builder into an immutable JsonObject, and toString() writes it out as
        // compact JSON text.
        return policyBuilder.build().toString();
    }

    
    /**
     * Create a {@code ContainerReplicationPolicy} object from the JSON string
     * returned by the server.
     * 
     * @param containerReplicationPolicy
     *            The JSON string containing of a container's replication
     *            policy.
     * @return The {@code ContainerReplicationPolicy} object.
     */
    public static ContainerReplicationPolicy getContainerReplicationPolicyFromJsonResponse(String containerReplicationPolicy) {

        ContainerReplicationPolicy policy = new ContainerReplicationPolicy();
        // try-with-resources closes the reader once parsing finishes, including when parsing
        // throws.
        try (JsonReader jsonReader = Json.createReader(new StringReader(containerReplicationPolicy))) {
            JsonObject jsonPolicyObject = jsonReader.readObject();

            // getString throws when the member is missing or is not a string, so the response must
            // carry a string mode and a source region with both a name and a url.
            policy.setMode(jsonPolicyObject.getString("mode"));

            JsonObject jsonSrcRegionObject = jsonPolicyObject.getJsonObject("sourceRegion");
            ContainerReplicationPolicy.ReplicationRegion srcRegion = new ContainerReplicationPolicy.ReplicationRegion(jsonSrcRegionObject.getString("name"),
                    jsonSrcRegionObject.getString("url"));
            policy.setSourceRegion(srcRegion);

            // Each array is appended into the list the policy already exposes through its getter,
            // so the policy is filled in place. Each of the three arrays must be present, because
            // the helper calls size() on what it receives.
            parseReplicationRegions(jsonPolicyObject.getJsonArray("targetRegions"), policy.getTargetRegions());

            parseReplicationRegions(jsonPolicyObject.getJsonArray("externalSourceRegions"), policy.getExternalSourceRegions());

            parseReplicationRegions(jsonPolicyObject.getJsonArray("externalTargetRegions"), policy.getExternalTargetRegions());
        }
        
        return policy;
    }

    /**
     * Parse the replication regions.
     * 
     * @param jsonReplicationRegionsArray
     *            The json objects.
     * @param replicationRegions
     *            The list of replication region objects.
     */
    private static void parseReplicationRegions(JsonArray jsonReplicationRegionsArray, List<ContainerReplicationPolicy.ReplicationRegion> replicationRegions) {

        // Members are read by index in array order, and each must be an object with string name
        // and url members, or javax.json throws.
        for (int i = 0; i < jsonReplicationRegionsArray.size(); i++) {
            JsonObject object = jsonReplicationRegionsArray.getJsonObject(i);

            replicationRegions.add(new ContainerReplicationPolicy.ReplicationRegion(object.getString("name"), object.getString("url")));
        }
    }
    
    /**
     * Create a list of {@code ReplicationPolicy} objects from the JSON string
     * returned by the server.
     * 
     * @param replicationPolicies
     *            The JSON string containing of replication policies in a domain.
     * @return The List of {@code ReplicationPolicy} object.
     */
    public static List<ReplicationPolicy> getReplicationPoliciesFromJsonResponse(String replicationPolicies) {

        List<ReplicationPolicy> policies = new ArrayList<>();
        try (JsonReader jsonReader = Json.createReader(new StringReader(replicationPolicies))) {
            JsonObject jsonPoliciesObject = jsonReader.readObject();
            
            // The response is expected to be an object whose "policies" array holds one object per
            // policy, each with its own "replicas" array and six string fields.
            JsonArray policiesArray = jsonPoliciesObject.getJsonArray("policies");
            
            for (int i = 0; i < policiesArray.size(); i++) {
                JsonObject policyObject = policiesArray.getJsonObject(i);
                
                ReplicationPolicy rp = new ReplicationPolicy();
                rp.setDescription(policyObject.getString("description"));
                rp.setDisplayName(policyObject.getString("displayName"));
                rp.setDomainName(policyObject.getString("domainName"));
                rp.setMode(policyObject.getString("mode"));
                rp.setName(policyObject.getString("name"));
                rp.setType(policyObject.getString("type"));

                // Replicas are added through the list that getReplicas() returns, so they
                // accumulate on the policy built just above.
                JsonArray repliacsArray = policyObject.getJsonArray("replicas");
                for (int j = 0; j < repliacsArray.size(); j++) {
                    JsonObject replicaObject = repliacsArray.getJsonObject(j);
                    
                    ReplicationPolicy.Replica replica = new ReplicationPolicy.Replica();
                    replica.setDisplayName(replicaObject.getString("displayName"));
                    replica.setEndpoint(replicaObject.getString("endpoint"));
                    replica.setGalaxyName(replicaObject.getString("galaxyName"));
                    replica.setRole(replicaObject.getString("role"));
                    
                    rp.getReplicas().add(replica);
                }
                
                // Policies keep the order of the JSON array; an empty array gives an empty list.
                policies.add(rp);
            }
        }
        
        return policies;
    }

}
