package com.amazon.whisperlink.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.whisperlink.service.Description;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.apache.thrift.TException;
import org.junit.Test;

/** Service lists and single structs survive the compact wire form, one after another. */
public class SerializeUtilTest {

    @Test
    public void serviceListsAndStructsRoundTripBackToBack() throws Exception {
        Description player = new Description("amzn.player", "Player", 1, 0, 2, (short) 3);
        Description install = new Description("amzn.install", "Install", 1, 0, 0, (short) 1);
        byte[] list = SerializeUtil.serializeServices(Arrays.asList(player, install));
        byte[] single = SerializeUtil.serialize(install);

        List<Description> read = SerializeUtil.deserializeServices(list);
        assertEquals(Arrays.asList(player, install), read);
        Description one = new Description();
        SerializeUtil.deserialize(one, single);
        assertEquals(install, one);
    }

    @Test(expected = TException.class)
    public void truncatedDataIsRefused() throws Exception {
        byte[] list = SerializeUtil.serializeServices(Arrays.asList(new Description("amzn.player", "Player", 1, 0, 2, (short) 3)));
        SerializeUtil.deserializeServices(Arrays.copyOf(list, list.length / 2));
    }

    @Test
    public void storedMapSavesClearPutAllAndRemove() throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), "store-" + System.nanoTime() + ".map");
        StoreableHashMap map = new StoreableHashMap(file);
        map.put("a", "1");
        map.save();
        map.clear();
        map.save();
        assertTrue(new StoreableHashMap(file).isEmpty());
        map.putAll(Collections.singletonMap("b", "2"));
        map.save();
        assertEquals(Collections.singletonMap("b", "2"), new StoreableHashMap(file));
        map.put("c", null);
        map.save();
        map.remove("c");
        map.save();
        assertEquals(Collections.singletonMap("b", "2"), new StoreableHashMap(file));
    }
}
