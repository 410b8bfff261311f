package com.belrevex.overseas.sdk.module.googlepay;

import com.belrevex.overseas.sdk.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * The failed-order file: Google purchases whose server confirmation has not succeeded yet, each
 * entry being callback info, purchase JSON and signature joined by "||".
 */
class OrderManager {

    /**
     * The saved entries, or an empty list when the file is missing or unreadable.
     */
    static Vector<String> readFailedOrderArgs(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return new Vector<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            @SuppressWarnings("unchecked")
            Vector<String> orders = (Vector<String>) in.readObject();
            return orders;
        } catch (Exception e) {
            LogUtil.e("read failed orders", e);
            return new Vector<>();
        }
    }

    /**
     * Adds one purchase to the list (once) and writes the list.
     */
    static void saveFailedOrderArgs(String path, String callbackInfo, String originalJson, String signature, Vector<String> orders) {
        String order = callbackInfo + "||" + originalJson + "||" + signature;
        if (!orders.contains(order)) {
            orders.add(order);
        }
        saveFailedOrder(path, orders);
    }

    static void saveFailedOrder(String path, Vector<String> orders) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(orders);
        } catch (Exception e) {
            LogUtil.e("save failed orders", e);
        }
    }
}
