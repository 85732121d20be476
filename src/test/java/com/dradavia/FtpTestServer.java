/*
 * Starts an in-process Apache FtpServer on the loopback address, with one user who may write and
 * whose home is the given folder. Tests create files directly on disk under root with file(), and
 * the server then serves them. With port 0 the listener picks a free port, which is read back
 * after start. stop frees it.
 */
package com.dradavia;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** A real FTP server (Apache FtpServer) on 127.0.0.1 over a temporary folder, for the tests. */
class FtpTestServer {
    static final String USER = "tester";
    static final String PASS = "secret";
    final File root;
    final int port;
    private final FtpServer server;

    FtpTestServer() throws Exception {
        // Each default server gets its own new temporary folder, so two servers never share files.
        this(Files.createTempDirectory("ftp-root").toFile(), 0);
    }

    /** A server over the given folder, on the given port (0: a free one). */
    FtpTestServer(File root, int port) throws Exception {
        this.root = root;
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASS);
        user.setHomeDirectory(root.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        // The chosen port is known only after start. The cast relies on createServer returning a
        // DefaultFtpServer.
        this.port = ((org.apache.ftpserver.impl.DefaultFtpServer) server).getListener("default").getPort();
    }

    /** Writes a file under the server's root, making its folders. */
    File file(String path, String content) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes());
        return f;
    }

    void stop() {
        server.stop();
    }
}
