CREATE TABLE common_mobile_segment (
  segment VARCHAR(7) NOT NULL PRIMARY KEY,
  province VARCHAR(64),
  province_code VARCHAR(16),
  city VARCHAR(64),
  city_code VARCHAR(16),
  mmsc_id VARCHAR(32)
)
