CREATE TABLE common_mobile_legalperfix (
  mobile VARCHAR(1024) NOT NULL,
  cmcc_mobile VARCHAR(1024) NOT NULL,
  ctcc_mobile VARCHAR(1024) NOT NULL,
  cucc_mobile VARCHAR(1024) NOT NULL
)
