package uk.co.zaltenex.mpicommon.example;

import uk.co.zaltenex.mpicommon.dao.ZaltenexGenericDao;
import uk.co.zaltenex.mpicommon.domain.upp.UppFile;

/**
 * The DAO of {@link UppFile}.
 */
public class UppFileDao extends ZaltenexGenericDao<UppFile> {
}
