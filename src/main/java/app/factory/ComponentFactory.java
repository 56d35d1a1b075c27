package app.factory;

import com.google.android.gms.internal.ads.zzbzo;
import com.google.android.gms.internal.ads.zzdxk;
import com.google.android.gms.internal.ads.zzdxl;
import com.google.android.gms.internal.ads.zzgcu;
import com.google.android.gms.internal.ads.zzhfc;
import com.google.android.gms.internal.ads.zzhfk;
import com.google.android.gms.internal.ads.zzhfu;

public final class ComponentFactory implements zzhfc {
    private final zzhfu delegate;

    public ComponentFactory(zzhfu unusedProvider, zzhfu delegateProvider) {
        this.delegate = delegateProvider;
    }

    @Override
    public final ComponentBundle zzb() {
        zzgcu service = zzbzo.zza;
        zzhfk.zzb(service);
        // The delegate must be a zzdxl at runtime, or this cast throws ClassCastException after
        // zzhfk.zzb has already run.
        zzdxk component = ((zzdxl) this.delegate).zzb();
        return new ComponentBundle(service, component);
    }
}
