// Stands in for the host platform: answers the orgs that the host granted a user.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    private static final Map<Long, List<Long>> GRANTED = new HashMap<>();
    private static final Set<Long> ALL_ORGS = new HashSet<>();

    /** Host side: grants the user the permissions on these orgs, replacing earlier grants. */
    public static void grantOrgs(long userId, Long... orgIds) {
        ALL_ORGS.remove(userId);
        GRANTED.put(userId, new ArrayList<>(Arrays.asList(orgIds)));
    }

    /** Host side: grants the user the permissions on every org. */
    public static void grantAllOrgs(long userId) {
        ALL_ORGS.add(userId);
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityNum,
            String permItemId) {
        List<Long> orgs = GRANTED.get(userId);
        return new HasPermOrgResult(ALL_ORGS.contains(userId), orgs == null ? new ArrayList<Long>() : orgs);
    }
}
