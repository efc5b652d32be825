package stubs;

/** Placeholder: filled by the backend's own issue. */
final class SdkBackend {
	static void install() {
	}
}
