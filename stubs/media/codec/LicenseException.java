// Stand-in for the vendor media SDK's LicenseException: thrown where the vendor's codec refuses
// for want of a licence. The platform codecs that this replacement hands on to never refuse, so
// nothing here throws it.
package media.codec;

public class LicenseException extends RuntimeException {
    public LicenseException(String message) {
        super(message);
    }
}
