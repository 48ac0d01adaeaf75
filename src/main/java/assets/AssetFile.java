/*
 * Implements LicenseSource as a value-like type: any two AssetFile instances are equal, they share
 * one constant hash code, and toString prints fixed text.
 */
package assets;

import licenses.LicenseSource;

/**
 * 고정된 경로를 가리키는 에셋 파일
 */
public final class AssetFile implements LicenseSource {
    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (!(o instanceof AssetFile)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Constant hash, which stays consistent with equals because all instances are equal.
        return 2074048617;
    }

    @Override
    public final String toString() {
        return "AssetFile(filePath=licenses/expressplay.txt)";
    }
}
