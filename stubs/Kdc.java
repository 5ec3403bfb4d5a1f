/*
 * Stand-in for a cluster's Kerberos KDC: Apache Kerby's SimpleKdcServer, one realm, TCP only.
 * Use: Kdc REALM PORT SPEC...  where SPEC is "p1,p2,...=keytab": p1 is created and exported to the keytab,
 * p2... are given the very same keys (a service reached under several host names). Prints READY when it serves.
 */
import java.io.File;
import java.util.ArrayList;

import org.apache.kerby.kerberos.kerb.request.KrbIdentity;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;

public class Kdc {
    public static void main(String[] args) throws Exception {
        SimpleKdcServer kdc = new SimpleKdcServer();
        kdc.setKdcRealm(args[0]);
        kdc.setKdcHost("127.0.0.1");
        kdc.setKdcTcpPort(Integer.parseInt(args[1]));
        // Unlike a usual KDC, no UDP is served: clients get answers only over TCP.
        kdc.setAllowUdp(false);
        kdc.setWorkDir(new File("run"));
        kdc.init();
        for (int i = 2; i < args.length; i++) {
            String[] spec = args[i].split("=");
            String[] names = spec[0].split(",");
            File keytab = new File(spec[1]);
            keytab.getParentFile().mkdirs();
            keytab.delete();
            kdc.createPrincipal(names[0]);
            kdc.exportPrincipal(names[0], keytab);
            KrbIdentity main = kdc.getKadmin().getPrincipal(names[0] + "@" + args[0]);
            for (int j = 1; j < names.length; j++) {
                KrbIdentity alias = new KrbIdentity(names[j] + "@" + args[0]);
                alias.addKeys(new ArrayList<>(main.getKeys().values()));
                alias.setKeyVersion(main.getKeyVersion());
                alias.setExpireTime(main.getExpireTime());
                kdc.getKadmin().getIdentityBackend().addIdentity(alias);
            }
        }
        kdc.start();
        System.out.println("READY");
    }
}
