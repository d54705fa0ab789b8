/*
 * Copies the server id of each entry in config.servers, in list order, into the shared static
 * serverIds array, logging each id when debug logging is on.
 */
package unnamed;

import com.snail.utilsdk.LogUtils;

import java.util.ArrayList;

public class ABTestServerIds {

    public static int[] serverIds;

    public static void loadServerIds(ABTestConfig config){
        ArrayList<ServerEntry> serverEntries = config.servers;
        int count = serverEntries.size();
        // Each call replaces any earlier array, and an empty server list leaves a zero-length
        // array.
        serverIds = new int[count];
        for (int i=0; i<count; i++){
            ServerEntry entry = serverEntries.get(i);
            serverIds[i] = entry.serverId;
            if (LogUtils.isLogEnabled()){
                LogUtils.logDebug("ABTest", "init--serverId--:"+serverIds[i]+"--i:"+i);
            }
        }
    }
}
