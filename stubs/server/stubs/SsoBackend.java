package stubs;

/** Placeholder: filled by the backend's own issue. */
final class SsoBackend {
	static void install() {
	}
}
