/*
 * Orders version strings by their dot-separated numbers, in ascending order: compare negates
 * compareVersions, which returns 1 when its second argument is higher. versionToDigits strips
 * everything but digits and dots, splits on dots and parses each non-empty piece.
 * getValuesFromList then turns the parsed numbers into an int array. A string that is empty or
 * yields no numbers compares as equal to anything.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_managers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PhotoVersionComparator implements Comparator<String> {
    @Override
    public int compare(String httpVersion, String appVersion) {
        // After the negation, compare("1.2", "1.10") is -1, so 1.2 sorts before 1.10.
        return -compareVersions(httpVersion, appVersion);
    }

    /**
     * The second argument is parsed into valuesServer and the first into valuesLocal. For
     * ("2.0.1", "2.1"), [2,1] is compared with [2,0,1]: the first elements tie, then 1 > 0, so the
     * result is 1.
     */
    private int compareVersions(String httpVersion, String appVersion) {
        if (TextUtils.isEmpty(appVersion) || TextUtils.isEmpty(httpVersion)) return 0;
        final int[] valuesServer = versionToDigits(appVersion);
        final int[] valuesLocal = versionToDigits(httpVersion);
        if (valuesServer == null || valuesLocal == null) return 0;
        final int sizeServer = valuesServer.length;
        final int sizeLocal = valuesLocal.length;
        // Only the shared prefix is compared element by element.
        final int size = Math.min(sizeServer, sizeLocal);
        if (size <= 0) return 0;
        for (int i = 0; i < size; i++) {
            final int itemServer = valuesServer[i];
            final int itemLocal = valuesLocal[i];
            if (itemServer < itemLocal) return -1;
            if (itemServer > itemLocal) return 1;
        }
        // When the shared prefix matches, the version with more parts counts as higher, so "1.2"
        // and "1.2.0" are not equal.
        if (sizeServer < sizeLocal) return -1;
        if (sizeServer > sizeLocal) return 1;
        return 0;
    }

    private int[] getValuesFromList(List<Integer> ints) {
        if (ints == null) return null;
        if (ints.size() == 0) return new int[0];
        int[] result = new int[ints.size()];
        for (int i = 0; i < result.length; i++) {
            final Integer integer = ints.get(i);
            // A null element becomes 0, though versionToDigits adds no nulls.
            result[i] = integer == null ? 0 : integer;
        }
        return result;
    }

    private Integer parseIntQuiet(String integer) {
        try {
            return Integer.parseInt(integer);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private int[] versionToDigits(String version) {
        if (TextUtils.isEmpty(version)) return null;
        // Stripping first turns "v1.2-beta3" into "1.23", which parses as [1,23]. Consecutive dots
        // leave empty pieces, which the loop skips.
        final String[] parts = version.replaceAll("[^\\d\\.]", "").split("\\.");
        if (parts == null || parts.length == 0) return null;
        final List<Integer> integers = new ArrayList<>();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) continue;
            final Integer parseInt = parseIntQuiet(part);
            if (parseInt != null) integers.add(parseInt);
        }
        // Null rather than an empty array signals that no numbers were found, and compareVersions
        // treats that as equal.
        if (integers.size() > 0) return getValuesFromList(integers);
        return null;
    }
}
