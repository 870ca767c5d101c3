/* Stand-in for Google Play Services (not the real library): gives the local node. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class NodeApi {
    NodeApi() {
    }

    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        return new PendingResult<>(() -> new GetLocalNodeResult(new Node(DataLayer.LOCAL_NODE_ID)));
    }

    public static class GetLocalNodeResult {
        private final Node node;

        GetLocalNodeResult(Node node) {
            this.node = node;
        }

        public Node getNode() {
            return node;
        }
    }
}
