/*
 * Collects the choices made during sign-up, such as employer flag, pool, payment source, pact
 * type, days committed and stakes, plus a progress counter. A stored zero for days or stakes
 * counts as unset and is replaced by a default when read. clear() restores the constructor
 * defaults except progress, then calls the data manager's deleteSignUpModel.
 */
package com.ralratra.android.model.helper;

import com.ralratra.android.Pact;
import com.ralratra.android.model.PaymentSourceModel;
import com.ralratra.android.model.PoolModel;
import com.ralratra.android.model.pact.PactType;

public class SignUpModel
{
    private int progress;
    private boolean employerChecked;
    private PoolModel pool;
    private PaymentSourceModel paymentSource;
    private PactType pactType;
    private int daysCommitted;
    private int stakes;

    public SignUpModel()
    {
        this.progress = 0;
        this.daysCommitted = 3;
        this.stakes = 10;
    }

    public int getProgress()
    {
        return progress;
    }

    public void setProgress(int progress)
    {
        this.progress = progress;
    }

    public boolean getEmployerChecked()
    {
        return employerChecked;
    }

    public void setEmployerChecked(boolean employerChecked)
    {
        this.employerChecked = employerChecked;
    }

    public PoolModel getPool()
    {
        return pool;
    }

    public void setPool(PoolModel pool)
    {
        this.pool = pool;
    }

    public PaymentSourceModel getPaymentSource()
    {
        return paymentSource;
    }

    public void setPaymentSource(PaymentSourceModel paymentSource)
    {
        this.paymentSource = paymentSource;
    }

    public PactType getPactType()
    {
        return pactType;
    }

    public void setPactType(PactType pactType)
    {
        this.pactType = pactType;
    }

    public int getDaysCommitted(PactType pactTypeOrNull)
    {
        // A nonzero stored value wins. Otherwise the given type's default days are used, or 0 when
        // no type is given; for example, a stored 0 with the veggie type gives 7.
        return daysCommitted != 0 ? daysCommitted : pactTypeOrNull != null ? pactTypeOrNull.getDefaultDays() : 0;
    }

    public void setDaysCommitted(int daysCommitted)
    {
        this.daysCommitted = daysCommitted;
    }

    public int getStakes()
    {
        // A stored 0 reads back as 10, the same value the constructor starts with.
        return stakes != 0 ? stakes : 10;
    }

    public void setStakes(int stakes)
    {
        this.stakes = stakes;
    }

    public void clear()
    {
        employerChecked = false;
        pool = null;
        paymentSource = null;
        pactType = null;
        daysCommitted = 3;
        stakes = 10;

        Pact.dataManager.deleteSignUpModel();
    }
}
