package javax.microedition.io;

public interface CommConnection extends StreamConnection {
}
